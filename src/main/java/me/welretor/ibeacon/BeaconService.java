/*
 * A JobService that scans for iBeacons, and may also advertise one, while a user id exists and
 * beacon notifications are on. onStartJob first checks canScan. On the first run it shows a
 * foreground scanning notification, sets scan periods and the parser, binds to BeaconManager and,
 * for exhibitors, starts advertising. Each UUID from the job extras or the beacon-message table
 * gets its own monitored Region, kept in both monitoredRegions and regions. Entering a region
 * starts ranging, and ranging results go to BeaconRangeNotifier. Query token 432 only adds regions
 * for UUIDs in the table, while 433 also removes regions the table no longer lists. Any change to
 * the regions rebuilds the RegionBootstrap.
 */
package me.welretor.ibeacon;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.config.ConfigKey;
import me.welretor.db.dao.WeakQueryHandler;
import me.welretor.db.provider.BeaconMessagesTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.notification.ChannelType;
import me.welretor.notification.NotificationChannels;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.Logger;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconService extends JobService implements BeaconConsumer, BootstrapNotifier {

    /**
     * Target of the foreground notification's Turn Off action. It cancels the job and clears the
     * preference, so canScan fails on later starts.
     */
    public static class StopBeaconServiceReceiver extends BroadcastReceiver {
        public static String getStopAction(Context context) {
            // A package-qualified action, set on the delete intent built in
            // showForegroundNotification.
            return context.getPackageName() + ".StopBeaconService";
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BeaconService.cancelJob(context);

            // Also mark that the user would like beacon notifications off
            AppPreferences.setBeaconNotifications(context, false);
        }
    }

    /**
     * Set once the one-time setup in onStartJob has run, and never reset for this service
     * instance.
     */
    private boolean setupDone;
    private boolean inRegion = false;
    private BeaconManager beaconManager;
    private BackgroundPowerSaver powerSaver;
    private BeaconTransmitter transmitter;
    private JobParameters jobParams;
    private List<Region> regions;
    private RangeNotifier rangeNotifier;
    /**
     * Keyed by UUID; every entry's Region is also in regions, which the RegionBootstrap is built
     * from.
     */
    private HashMap<Identifier, Region> monitoredRegions = new HashMap<>();
    private RegionBootstrap regionBootstrap;
    /**
     * Gives each region a unique name such as WelreTorBeacon0 or WelreTorBeacon1. It is never
     * decremented, so names of removed regions are not reused.
     */
    private int regionCounter;
    private Context appContext;

    /**
     * The UUIDs go into the job extras under "beaconUUID", which onStartJob reads back. Both
     * schedule methods use the same job id, so scheduling replaces any pending job with that id.
     */
    public static void scheduleWithUuids(Context context, ArrayList<String> beaconUuids) {
        String[] uuidsArray = beaconUuids.toArray(new String[0]);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putStringArray("beaconUUID", uuidsArray);
        BeaconService.scheduleJob(context, BeaconService.createJobBuilder(context)
                .setExtras(bundle)
                .build());
    }

    public static void scheduleService(Context context) {
        BeaconService.scheduleJob(context, BeaconService.createJobBuilder(context)
                .build());
    }

    public static void cancelJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(R.id.job_id_beacon_service);
    }

    public static boolean isJobScheduled(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getPendingJob exists only from API 24, so older versions search every pending job for
        // the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return scheduler.getPendingJob(R.id.job_id_beacon_service) != null;
        }

        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == R.id.job_id_beacon_service)
                return true;
        }

        return false;
    }

    /**
     * A minimum latency and deadline of 1 ms, with no other constraints, make the job run almost
     * at once.
     */
    private static JobInfo.Builder createJobBuilder(Context context) {
        return new JobInfo.Builder(R.id.job_id_beacon_service, new ComponentName(context, BeaconService.class))
                .setOverrideDeadline(1L)
                .setMinimumLatency(1L);
    }

    private static void scheduleJob(Context context, JobInfo jobInfo) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    /**
     * Stops ranging in every known region, unbinds, disables the bootstrap and leaves foreground
     * scanning mode. A RemoteException from any step is logged and skips the steps after it.
     */
    public void stopScanning() {
        try {
            if (beaconManager != null) {
                if (regions != null) {
                    for (Region region : regions) {
                        beaconManager.stopRangingBeaconsInRegion(region);
                    }
                }
                beaconManager.unbind(this);
                disableBootstrap();

                beaconManager.disableForegroundServiceScanning();
            }
        } catch (RemoteException e) {
            Logger.error(Logger.TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        stopScanning();
        if (transmitter != null) {
            transmitter.stopAdvertising();
        }
        // Clears the manager that configureScanning published on the application.
        WelreTorApplication.getInstance().setBeaconManager((BeaconManager) null);
        jobParams = null;
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Must be set first: canScan reads it, and the overridden getApplicationContext returns
        // it, so that method gives null before the first start.
        appContext = getBaseContext().getApplicationContext();
        beaconManager = BeaconManager.getInstanceForApplication(appContext);

        // jobParams is null on the first start, so jobFinished is called only if an earlier start
        // stored params. Returning false reports that no work continues.
        if (!canScan(beaconManager)) {
            Logger.error("EventBeacon", "Stopping the beacon service");

            // Stop self and release wake lock
            if (jobParams != null) {
                jobParams = null;
                BeaconService.this.jobFinished(params, false);
            }

            return false;
        }

        // The foreground notification runs before configureScanning, so the background periods set
        // at the end of showForegroundNotification are overwritten by configureScanning's 10 s
        // scan and 120 s pause.
        if (!setupDone) {
            showForegroundNotification();
            configureScanning();

            // Advertising is tried only after configureScanning has set up the manager.
            if (canAdvertise(beaconManager)) {
                startAdvertising();
            }

            setupDone = true;
        }

        // Monitor and range the iBeacons of interest
        PersistableBundle pBundle = params.getExtras();
        // Jobs from scheduleService carry no UUID array, so for those only the table query made
        // when the beacon service connects sets up regions.
        if (pBundle.getStringArray("beaconUUID") != null) {
            monitorUuids(pBundle.getStringArray("beaconUUID"));
        }

        // Track job params so we can release the wake lock later.
        jobParams = params;

        // Returning true keeps the job running until jobFinished is called with the stored params.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job after it is stopped.
        return true;
    }

    @Override
    public void onBeaconServiceConnect() {
        try {
            // Runs after bind in configureScanning. Token 432 adds a region for each UUID in the
            // beacon-message table, then the range notifier is attached.
            queryBeacons(432);
            beaconManager.addRangeNotifier(rangeNotifier);

        } catch (Exception e) {
            Logger.error("EventBeacon", e.toString());
        }
    }

    @Override
    public Context getApplicationContext() {
        return appContext;
    }

    @Override
    public void didEnterRegion(Region region) {
        // Ranging runs only while the device is inside a region: it starts on entry and stops on
        // exit for that region.
        inRegion = true;
        try {
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Logger.error("EventBeacon", e.getMessage(), e);
        }
    }

    @Override
    public void didExitRegion(Region region) {
        inRegion = false;
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Logger.error("EventBeacon", e.getMessage(), e);
        }
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
        // no-op
    }

    /**
     * Starts monitoring a Region for each UUID that is not monitored yet. Each UUID is its own Region
     * so it can be added and removed separately.
     */
    private void monitorUuids(String[] beaconsToRangeIn) {
        for (String uuid : beaconsToRangeIn) {
            Identifier eventIdentifier = Identifier.parse(uuid);
            if (!monitoredRegions.containsKey(eventIdentifier)) {
                startMonitoring(eventIdentifier);
            }
        }

        // Token 433 also stops any monitored UUID missing from the table, including a UUID from
        // the job extras that the table doesn't hold.
        queryBeacons(433);
    }

    private void startAdvertising() {
        // canAdvertise has already required a user id through canScan before this runs.
        String attendeeId = AppPreferences.getUserId(appContext);
        try {
            // The user id hash is split into two 16-bit halves. For example, hash 0x12345678 gives
            // major 0x1234 (4660) and minor 0x5678 (22136), and hash -1 gives 65535 for both.
            int hash = attendeeId.hashCode();
            int major = majorOf(hash);
            int minor = minorOf(hash);

            // Uses the same layout string as the scanning parser in configureScanning.
            transmitter = new BeaconTransmitter(appContext,
                    new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
            Beacon beacon = new Beacon.Builder()
                    .setId1("51EA51F9-2455-49FE-B751-09C609C70633")
                    .setId2("" + major)
                    .setId3("" + minor)
                    .setManufacturer(0)
                    .setTxPower(-59)
                    .setDataFields(Arrays.asList(new Long[]{0L}))
                    .build();
            transmitter.startAdvertising(beacon);
        } catch (IllegalArgumentException e) {
            Logger.error("EventBeacon", e.toString());
        }
    }

    private void configureScanning() {
        // The parser is added only when no consumer is bound to the manager.
        if (!beaconManager.isAnyConsumerBound()) {
            beaconManager.getBeaconParsers().add(new BeaconParser().
                    setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        }

        // Configure both foreground and background scan periods.
        beaconManager.setForegroundScanPeriod(10000l);
        beaconManager.setForegroundBetweenScanPeriod(30000l);
        // Foreground: scan for 10 s, then pause 30 s. Background: scan for 10 s, then pause 120 s.
        beaconManager.setBackgroundScanPeriod(10000l);
        beaconManager.setBackgroundBetweenScanPeriod(120000l);
        powerSaver = new BackgroundPowerSaver(appContext);

        // A fresh regions list on setup. monitoredRegions is not cleared here, so the two start
        // out in step only on a new service instance.
        regions = new ArrayList<Region>();
        rangeNotifier = new BeaconRangeNotifier(appContext);

        WelreTorApplication.getInstance().setBeaconManager(beaconManager);

        // Binding leads to onBeaconServiceConnect once the library's service is connected.
        beaconManager.bind(this);
    }

    private void startMonitoring(Identifier limitedUUID) {
        // The major and minor ids are null, so the region matches any beacon with this UUID.
        Region region = new Region("WelreTorBeacon" + regionCounter, limitedUUID, null, null);
        regionCounter++;
        regions.add(region);

        try {
            // If monitoring fails, the region is still recorded and included in the bootstrap.
            beaconManager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            Logger.error("EventBeacon", e.toString());
        }

        monitoredRegions.put(limitedUUID, region);
        // The bootstrap is rebuilt after every region added, so it always covers the current
        // regions list.
        restartBootstrap();
    }

    private boolean canScan(BeaconManager beaconManager) {
        try {
            // All four conditions must hold, and any exception while checking them counts as
            // false.
            return AppPreferences.hasUserId(appContext) &&
                    AppPreferences.isBeaconNotifications(appContext) &&
                    beaconManager.checkAvailability() &&
                    !CloudConfigFileManager.isFlagEnabled(this, ConfigKey.DISABLE_BEACON_MESSAGE);
        } catch(Exception e) {
            Logger.error(Logger.TAG, e.getMessage());
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean canAdvertise(BeaconManager beaconManager) {
        // Advertising needs an exhibitor user and the exhibitor advertising flag.
        if (!(AppPreferences.isExhibitor(appContext) &&
                 (CloudConfigFileManager.isFlagEnabled(appContext, ConfigKey.EXHIBITOR_ADVERTISING_ENABLED)))){

            Logger.warn("EventBeacon", "User should not transmit iBeacon signal");
            return false;
        }

        if (!canScan(beaconManager)) {     // would be kind of weird to not be able to scan.
            return false;
        }

        try {
            // getApplicationContext here is the override that returns appContext.
            // NoSuchMethodError is caught for platforms that don't have getBluetoothLeAdvertiser,
            // and a missing adapter ends in the same false result.
            BluetoothManager manager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = manager.getAdapter(); //only works with API 18+
            if (bluetoothAdapter.getBluetoothLeAdvertiser() == null) {
                Logger.error("EventBeacon", "Bluetooth LE advertising is null, device probably isn't supported");
                return false;
            }
        } catch(NoSuchMethodError | Exception e) {
            Logger.error("EventBeacon", "Bluetooth LE advertising unavailable");
            return false;
        }

        return true;
    }

    private int majorOf(int fullIdentifier) {
        // Logical shift: keeps the high 16 bits, 0 to 65535.
        return fullIdentifier >>> 16;
    }

    private int minorOf(int fullIdentifier) {
        // Keeps the low 16 bits, 0 to 65535.
        return fullIdentifier & 0x0000FFFF;
    }

    /**
     * The query runs asynchronously, and callbackKey comes back as queryToken to pick the branch:
     * 432 adds regions, 433 adds nothing and removes stale ones.
     */
    private void queryBeacons(final int callbackKey) {
        new WeakQueryHandler(this, new WeakQueryHandler.QueryCallback() {
            @Override
            public void onQueryResult(int queryToken, Object cookie, Cursor cursor) {
                // readIdentifiers closes the cursor, and a null cursor gives an empty list.
                List<Identifier> result = BeaconService.this.readIdentifiers(cursor);
                if (queryToken == 432) {
                    for (Identifier beaconUuid : result) {
                        if (!monitoredRegions.containsKey(beaconUuid)) {
                            BeaconService.this.startMonitoring(beaconUuid);
                        }
                    }
                } else if (queryToken == 433) {
                    // Use iterator to allow removal during loop. Otherwise the loop will
                    // throw a concurrent modification exception.
                    Iterator<Identifier> it = monitoredRegions.keySet().iterator();
                    while (it.hasNext()) {
                        Identifier uuid = it.next();
                        // UUIDs still in the table are kept; the table values were upper-cased
                        // before parsing.
                        if (result.contains(uuid)) {
                            continue;
                        }

                        // Stop monitoring removed beacons
                        try {
                            Region region = BeaconService.this.monitoredRegions.get(uuid);
                            BeaconService.this.beaconManager.stopMonitoringBeaconsInRegion(region);
                            BeaconService.this.regions.remove(region);
                            // The entry leaves the map only if stopping succeeded; on an exception
                            // it stays, along with its region.
                            it.remove();
                        } catch (Exception e) {
                            Logger.error("EventBeacon", e.toString());
                        }
                    }

                    // The bootstrap is rebuilt even when nothing was removed.
                    restartBootstrap();
                }
            }

            @Override
            public void onInsertResult(int queryToken, Object cookie, Uri resultUri) {

            }
        }).startQuery(callbackKey, null, BeaconMessagesTable.beaconIdUri(), ListQueries.BeaconIdColumns.beaconIdColumns, null, null, null);
    }

    private void restartBootstrap() {
        // The old bootstrap is disabled before a new one is built from the current regions, so
        // only one is ever active.
        disableBootstrap();
        regionBootstrap = new RegionBootstrap(this, regions);
    }

    private void disableBootstrap() {
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
    }

    private List<Identifier> readIdentifiers(Cursor cursor) {
        List<Identifier> identifiers = new ArrayList<>();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 0 is upper-cased and parsed. An exception on any row stops reading,
                    // keeps the rows read so far and still closes the cursor.
                    identifiers.add(Identifier.parse(cursor.getString(0).toUpperCase()));
                } while (cursor.moveToNext());
            }
        } catch(Exception e) {
            Logger.error(Logger.TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return identifiers;
    }

    private void showForegroundNotification() {
        Intent broadcastIntent = ActivityFeedFragmentActivity.newIntent(getBaseContext());

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the feed activity.
        PendingIntent notificationIntent = PendingIntent.getActivity(getBaseContext(), 0,
                broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent deleteIntent = new Intent(BeaconService.this, StopBeaconServiceReceiver.class);
        deleteIntent.setAction(StopBeaconServiceReceiver.getStopAction(getApplicationContext()));
        PendingIntent stopServicePendingIntent = PendingIntent.getBroadcast(BeaconService.this,
                0, deleteIntent, 0);

        NotificationChannels notificationChannels = NotificationChannels.getInstance();
        NotificationCompat.Builder builder = notificationChannels.createBuilder(ChannelType.MISC)
                .setContentTitle(this.getString(R.string.Scanning_for_Beacons))
                .setColor(UiUtils.getActionBarColor(this.getApplicationContext()))
                .setSmallIcon(R.drawable.ic_access_point)
                .setCategory("progress")
                .setProgress(0, 0, true)
                .setContentIntent(notificationIntent)
                .addAction(R.drawable.ic_access_point_disabled, this.getString(R.string.Turn_Off), stopServicePendingIntent);

        // Foreground scanning with notification id 456 replaces scheduled scan jobs. This runs
        // before configureScanning binds the consumer.
        beaconManager.enableForegroundServiceScanning(builder.build(), 456);
        beaconManager.setEnableScheduledScanJobs(false);
        beaconManager.setBackgroundBetweenScanPeriod(0);
        beaconManager.setBackgroundScanPeriod(1100);
    }
}

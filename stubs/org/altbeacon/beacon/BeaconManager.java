// Stand-in for AltBeacon's org.altbeacon.beacon.BeaconManager (org.altbeacon:android-beacon-library,
// not served), used by me.welretor.ibeacon.BeaconService (and kept by WelreTorApplication). A
// Bluetooth radio device, so this is a plain stand-in: it keeps the parsers, consumers, notifiers,
// regions and scan settings it is given and connects each bound consumer, but there is no radio
// scanning here, so ranging finds no beacons and no region is ever entered.
package org.altbeacon.beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/** The app-wide beacon scanner: one instance per application. */
public class BeaconManager {

    private static BeaconManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<>();
    private final Set<BeaconConsumer> consumers = new CopyOnWriteArraySet<>();
    private final Set<RangeNotifier> rangeNotifiers = new CopyOnWriteArraySet<>();
    private final Set<MonitorNotifier> monitorNotifiers = new CopyOnWriteArraySet<>();
    private final Set<Region> rangedRegions = new CopyOnWriteArraySet<>();
    private final Set<Region> monitoredRegions = new CopyOnWriteArraySet<>();

    private long foregroundScanPeriod;
    private long foregroundBetweenScanPeriod;
    private long backgroundScanPeriod;
    private long backgroundBetweenScanPeriod;
    private boolean backgroundMode;
    private boolean scheduledScanJobs = true;
    private Notification foregroundNotification;
    private int foregroundNotificationId;
    private boolean notificationShown;

    private BeaconManager(Context context) {
        this.context = context;
    }

    /** The manager of the application the context belongs to. */
    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new BeaconManager(appContext != null ? appContext : context);
        }
        return instance;
    }

    /** The layouts scanned for; callers add to this list. */
    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    /**
     * Binds the consumer; its onBeaconServiceConnect runs next on the main thread, unless it was
     * unbound before then. While foreground scanning is on and a consumer is bound, the
     * foreground notification is shown.
     */
    public void bind(final BeaconConsumer consumer) {
        if (!consumers.add(consumer)) {
            return;
        }
        updateForegroundNotification();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (consumers.contains(consumer)) {
                    consumer.onBeaconServiceConnect();
                }
            }
        });
    }

    /** Unbinds the consumer; when none is left the foreground notification goes away. */
    public void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
        updateForegroundNotification();
    }

    public boolean isAnyConsumerBound() {
        return !consumers.isEmpty();
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        if (notifier != null) {
            rangeNotifiers.add(notifier);
        }
    }

    public void addMonitorNotifier(MonitorNotifier notifier) {
        if (notifier != null) {
            monitorNotifiers.add(notifier);
        }
    }

    public void removeMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifiers.remove(notifier);
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.add(region);
    }

    public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.add(region);
    }

    public void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.remove(region);
    }

    /** Milliseconds each scan lasts while the app is in the foreground. */
    public void setForegroundScanPeriod(long period) {
        foregroundScanPeriod = period;
    }

    /** Milliseconds between scans while the app is in the foreground. */
    public void setForegroundBetweenScanPeriod(long period) {
        foregroundBetweenScanPeriod = period;
    }

    /** Milliseconds each scan lasts while the app is in the background. */
    public void setBackgroundScanPeriod(long period) {
        backgroundScanPeriod = period;
    }

    /** Milliseconds between scans while the app is in the background. */
    public void setBackgroundBetweenScanPeriod(long period) {
        backgroundBetweenScanPeriod = period;
    }

    /** Whether the background scan periods apply. */
    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public void setEnableScheduledScanJobs(boolean enabled) {
        scheduledScanJobs = enabled;
    }

    /** Scans from a foreground service, which shows the notification with the given id. */
    public void enableForegroundServiceScanning(Notification notification, int notificationId) {
        if (notification == null) {
            throw new NullPointerException("The foreground scanning notification may not be null");
        }
        // AltBeacon throws IllegalStateException here when a consumer is already bound; this stub
        // accepts the call and swaps the notification.
        hideForegroundNotification();
        foregroundNotification = notification;
        foregroundNotificationId = notificationId;
        updateForegroundNotification();
    }

    public void disableForegroundServiceScanning() {
        hideForegroundNotification();
        foregroundNotification = null;
    }

    /**
     * True when Bluetooth is on. Throws IllegalStateException when the device has no Bluetooth LE.
     */
    public boolean checkAvailability() {
        // This stub throws IllegalStateException here, where AltBeacon throws its
        // BleNotAvailableException.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new IllegalStateException("Bluetooth LE is not supported by this device");
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("This device has no Bluetooth adapter");
        }
        return adapter.isEnabled();
    }

    private synchronized void updateForegroundNotification() {
        if (foregroundNotification != null && !consumers.isEmpty()) {
            if (!notificationShown) {
                // Posted with NotificationManager in this stub, whereas AltBeacon starts its
                // scanning service in the foreground with this notification.
                notificationManager().notify(foregroundNotificationId, foregroundNotification);
                notificationShown = true;
            }
        } else {
            hideForegroundNotification();
        }
    }

    private synchronized void hideForegroundNotification() {
        if (notificationShown) {
            notificationManager().cancel(foregroundNotificationId);
            notificationShown = false;
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

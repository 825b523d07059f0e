package me.welretor.ibeacon;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.db.DatabaseContracts;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BeaconMessage;
import me.welretor.util.Logger;

/**
 * Counts down each active message's trigger time across scans. When the time runs out it notifies
 * the listener and marks the message seen in the database.
 */
public class SeenBeaconManager {

    long previousTime = 0L;
    long currentTime = 0L;

    private Map<String, BeaconMessage> cachedBeacons = new HashMap<>();
    protected List<BeaconMessage> pendingSeen = new ArrayList<>();
    private Context context;
    private BeaconNotifier listener;

    SeenBeaconManager(Context context, BeaconNotifier listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Process a list of beacons found in a scan.
     *
     * @param beacons List of BeaconWrappers
     */
    protected void processScan(List<BeaconWrapper> beacons) {
        // The same timestamp is used for every beacon in this scan and becomes previousTime at the
        // end.
        currentTime = System.currentTimeMillis();
        Map<String, BeaconMessage> beaconsToCache = new HashMap<>();

        // Loop beacons and each corresponding beacon message to see if it is already cached
        // this keeps track of beacons that have been seen but no message has been triggered yet
        for (BeaconWrapper beacon : beacons) {
            List<BeaconMessage> messages = beacon.loadMessages(context);

            int elapsedMillis = elapsedMillis(previousTime, currentTime);
            for (BeaconMessage message : messages) {
                if (message.isActiveAt(currentTime)) {
                    Pair<String, BeaconMessage> messagePair = prepareMessage(message, elapsedMillis);
                    beaconsToCache.put(messagePair.first, messagePair.second);
                    // Runs after the put, so the message is always present in the map that
                    // expireMessage reads.
                    beaconsToCache = expireMessage(beaconsToCache, message, beacon);
                }
            }
        }

        // Update cache before going to next scan
        this.cachedBeacons = beaconsToCache;
        markSeen();
        previousTime = currentTime;
    }

    /**
     * Mark a list of beacons as seen in the database.
     */
    private void markSeen() {
        // The queue is cleared only after a successful batch. On failure the same rows are retried
        // on the next scan.
        if (pendingSeen != null && pendingSeen.size() > 0) {
            ContentResolver cr = WelreTorApplication.getInstance().getContentResolver();
            ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
            for (BeaconMessage message : pendingSeen) {
                String beaconId = message.getBeaconId();
                String majorId = message.getMajorId() + "";
                String minorId = message.getMinorId() + "";

                StringBuilder selectionSb = new StringBuilder();
                selectionSb.append("beacon_messages.beacon_id = ? AND beacon_messages.major_id = ? AND beacon_messages.minor_id = ? ");

                String[] selectionArgs = new String[]{beaconId, majorId, minorId};
                // Check for start and end times.
                // If there are none don't include these in the where
                if (message.getStartTime() != null && message.getEndTime() != null) {
                    long startTime = message.getStartTime().getTime();
                    long endTime = message.getEndTime().getTime();
                    selectionSb.append(" AND beacon_messages.start_time = ? AND beacon_messages.end_time = ? ");
                    selectionArgs = new String[]{beaconId, majorId, minorId, Long.toString(startTime), Long.toString(endTime)};
                }

                String selection = selectionSb.toString();
                cpo.add(ContentProviderOperation.newUpdate(DatabaseContracts.BeaconMessagesTable.updateBeaconsUri())
                        .withSelection(selection, selectionArgs)
                        .withValue("has_seen", 1)
                        .build());
            }

            try {
                cr.applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), cpo);
                pendingSeen.clear();
            } catch (Exception e) {
                Logger.log("SeenBeaconManager", "Problems updating beacon messages", e);
            }
        }
    }

    /**
     * Prepare a cached beacon for processing.  If the message is already in the cache, then
     * update the time to trigger.  Force the message to complete the full 'seconds to trigger' time.
     *
     * @param message BeaconMessage in database
     * @param elapsedMillis Amount of time since previous scan
     * @return Pair<String,BeaconMessage>  Original beacon id with the message that will be processed
     */
    protected Pair<String, BeaconMessage> prepareMessage(BeaconMessage message, int elapsedMillis) {
        // Cache entries are keyed by message id, not beacon id.
        String beaconId = message.getId();

        // Set time to trigger of the current scan
        message.setMillisecondsToTrigger(message.getSecondsToTrigger() * 1000);

        // If there is already a cache message for this one, then update the time to trigger
        if ( this.cachedBeacons.containsKey( beaconId ) ) {
            // The cached copy is reused, so the countdown keeps going across scans. Example: 5 s
            // to trigger and 2000 ms elapsed leaves 3000 ms.
            message = cachedBeacons.get( beaconId );
            message.setMillisecondsToTrigger( message.getMillisecondsToTrigger() - elapsedMillis);
        }

        return new Pair<>(beaconId, message);
    }
    /**
     * Expire a cached message when the time reaches zero and notify the ui.
     *
     * @param beacons list of cached beacons
     * @param message the beacon that we are interested in
     * @return updated list of beacons
     */
    protected Map<String, BeaconMessage> expireMessage(Map<String, BeaconMessage> beacons, BeaconMessage message, BeaconWrapper wrapper) {
        BeaconMessage beaconCached =  beacons.get( message.getId() );

        if ( beaconCached.getMillisecondsToTrigger() <= 0 ) {
            listener.notifyBeacons(wrapper, beaconCached);
            addPendingSeen(beaconCached);
            beacons.remove(beaconCached.getId());
        }

        return beacons;
    }

    /**
     * Queue a beacon message to be marked seen in the database.
     */
    private void addPendingSeen(BeaconMessage message) {
        pendingSeen.add(message);
    }

    /**
     * Calculate the difference between current time and last run.
     */
    public int elapsedMillis(long previous, long current){
        int elapsedMillis = 0;

        // A previous time of 0 means this is the first scan, so no time has elapsed yet.
        if (previous == 0){
            return elapsedMillis;
        }

        long diff = current - previous;
        // Narrowed to int; gaps above about 24.8 days would overflow.
        elapsedMillis = (int) diff;
        return elapsedMillis;
    }
}

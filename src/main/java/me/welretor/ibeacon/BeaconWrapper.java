/*
 * Wraps one scanned AltBeacon Beacon and derives values from its three identifiers: a map key, an
 * analytics TrackedBeacon, a debug string, and the BeaconMessage rows stored for it. loadMessages
 * is the only member that touches storage, and it reads through the Context's ContentResolver.
 */
package me.welretor.ibeacon;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.db.DatabaseContracts;
import me.welretor.model.BeaconMessage;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;

import org.altbeacon.beacon.Beacon;

public class BeaconWrapper {

    private Beacon beacon;

    BeaconWrapper(Beacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Get a unique string to use as a hashkey.
     */
    public String getKey() {
        // Shift binds tighter than OR, so major fills the upper 16 bits and minor the lower ones;
        // for major 1 and minor 2 the number appended after id1 is 65538.
        return beacon.getId1().toString() + (beacon.getId2().toInt() << 16 | beacon.getId3().toInt());
    }

    /**
     * Get a TrackedBeacon object to pass to the analytics provider.
     */
    public ScreenTypeResolver.TrackedBeacon toAnalyticsBeacon() {
        // Any exception while building the TrackedBeacon is logged and null is returned, so
        // callers must handle null.
        try {
            return new ScreenTypeResolver.TrackedBeacon(beacon.getId1().toString(), beacon.getId2().toInt(), beacon.getId3().toInt());
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }

        return null;
    }

    @Override
    public String toString() {
        return "DDBeacon{" +
                "UUID=" + beacon.getId1() +
                ", Major=" + beacon.getId2() +
                ", Minor=" + beacon.getId3() +
                ", rssi=" + beacon.getRssi() +
                ", distance=" + beacon.getDistance() +
                '}';
    }

    /**
     * Load messages for a beacon from db.
     */
    protected List<BeaconMessage> loadMessages(Context context) {
        // The URI carries major, minor and id1 in UUID form, so only messages for this exact
        // beacon come back.
        Uri beaconMessagesUri = DatabaseContracts.BeaconMessagesTable.beaconParamsUri(beacon.getId2().toInt(), beacon.getId3().toInt(),beacon.getId1().toUuid().toString());
        List<BeaconMessage> messageList = new ArrayList<>();
        // try-with-resources closes the cursor; a null cursor, an empty one or an exception yields
        // an empty or partly filled list, never null.
        try (Cursor curBeaconMessage = context.getContentResolver().query(beaconMessagesUri, ListQueries.BeaconMessageColumns.beaconMessageColumns, null, null, null)) {
            if (curBeaconMessage != null) {
                if (curBeaconMessage.moveToFirst()) {
                    do {
                        messageList.add(new BeaconMessage(curBeaconMessage));
                    } while (curBeaconMessage.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.log(Logger.TAG, e.toString(), e);
        }

        return messageList;
    }

}

// Stand-in for AltBeacon's org.altbeacon.beacon.BeaconTransmitter
// (org.altbeacon:android-beacon-library, not served), used by me.welretor.ibeacon.BeaconService to
// advertise an exhibitor's beacon. A radio device, so this is a plain stand-in: it checks the
// beacon against the layout and keeps it as the one being advertised; nothing goes on the air.
package org.altbeacon.beacon;

import android.content.Context;

import java.util.List;

/** Advertises one beacon with a given layout. */
public class BeaconTransmitter {

    private final Context context;
    private final BeaconParser parser;
    private Beacon advertisedBeacon;

    public BeaconTransmitter(Context context, BeaconParser parser) {
        this.context = context;
        this.parser = parser;
    }

    /**
     * Starts advertising the beacon. Throws IllegalArgumentException when the beacon has more
     * identifiers than the layout or an identifier longer than its place in the layout.
     */
    public void startAdvertising(Beacon beacon) {
        List<int[]> ranges = parser.getIdentifierRanges();
        List<Identifier> identifiers = beacon.getIdentifiers();
        if (identifiers.size() > ranges.size()) {
            throw new IllegalArgumentException("The beacon has " + identifiers.size()
                    + " identifiers, the layout has room for " + ranges.size());
        }
        for (int i = 0; i < identifiers.size(); i++) {
            int room = ranges.get(i)[1] - ranges.get(i)[0] + 1;
            if (identifiers.get(i).getByteCount() > room) {
                throw new IllegalArgumentException("Identifier " + (i + 1) + " (" + identifiers.get(i)
                        + ") does not fit in " + room + " bytes");
            }
        }
        // The beacon is only recorded here in this stub, unlike AltBeacon, whose transmitter hands
        // it to Android's Bluetooth LE advertiser and broadcasts it.
        advertisedBeacon = beacon;
    }

    /** Stops advertising; the beacon is no longer the one being advertised. */
    public void stopAdvertising() {
        advertisedBeacon = null;
    }
}

// Stand-in for AltBeacon's org.altbeacon.beacon.RangeNotifier (org.altbeacon:android-beacon-library,
// not served), implemented by me.welretor.ibeacon.BeaconRangeNotifier.
package org.altbeacon.beacon;

import java.util.Collection;

/** Gets the beacons seen in a ranged region after each scan. */
public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}

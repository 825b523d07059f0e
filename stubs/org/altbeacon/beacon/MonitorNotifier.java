// Stand-in for AltBeacon's org.altbeacon.beacon.MonitorNotifier (org.altbeacon:android-beacon-library,
// not served): the region callbacks me.welretor.ibeacon.BeaconService gets through
// startup.BootstrapNotifier.
package org.altbeacon.beacon;

/** Told when the device enters or leaves a monitored region. */
public interface MonitorNotifier {
    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}

// Stand-in for AltBeacon's org.altbeacon.beacon.BeaconConsumer (org.altbeacon:android-beacon-library,
// not served), implemented by me.welretor.ibeacon.BeaconService.
package org.altbeacon.beacon;

/** Binds to the BeaconManager; told when the beacon service is ready for use. */
public interface BeaconConsumer {
    /**
     * Only this method is declared here; AltBeacon's interface also declares
     * getApplicationContext, bindService and unbindService.
     */
    void onBeaconServiceConnect();
}

// Stand-in for AltBeacon's org.altbeacon.beacon.startup.RegionBootstrap
// (org.altbeacon:android-beacon-library, not served), used by me.welretor.ibeacon.BeaconService.
package org.altbeacon.beacon.startup;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;

/**
 * Monitors a fixed list of regions for a BootstrapNotifier from the moment it is created until
 * disable() is called. The list is copied when the bootstrap is created.
 */
public class RegionBootstrap {

    private final BeaconManager beaconManager;
    private final BootstrapNotifier notifier;
    private final List<Region> regions;
    private boolean disabled;

    public RegionBootstrap(BootstrapNotifier notifier, List<Region> regions) {
        this.notifier = notifier;
        this.regions = new ArrayList<>(regions);
        this.beaconManager = BeaconManager.getInstanceForApplication(notifier.getApplicationContext());
        beaconManager.addMonitorNotifier(notifier);
        // Monitoring starts here at once; AltBeacon's bootstrap waits for its beacon service to
        // connect.
        for (Region region : this.regions) {
            try {
                beaconManager.startMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                // The stand-in manager has no remote service, so this does not happen.
            }
        }
    }

    /** Stops monitoring this bootstrap's regions and stops telling its notifier. */
    public void disable() {
        if (disabled) {
            return;
        }
        disabled = true;
        for (Region region : regions) {
            try {
                beaconManager.stopMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                // The stand-in manager has no remote service, so this does not happen.
            }
        }
        beaconManager.removeMonitorNotifier(notifier);
    }
}

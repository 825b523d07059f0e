// Stand-in for AltBeacon's org.altbeacon.beacon.startup.BootstrapNotifier
// (org.altbeacon:android-beacon-library, not served), implemented by
// me.welretor.ibeacon.BeaconService.
package org.altbeacon.beacon.startup;

import android.content.Context;

import org.altbeacon.beacon.MonitorNotifier;

/** The region callbacks of a RegionBootstrap, plus the context it finds the BeaconManager with. */
public interface BootstrapNotifier extends MonitorNotifier {
    Context getApplicationContext();
}

/*
 * Receives range results from the AltBeacon library. Each beacon is wrapped, and the whole scan is
 * handed to a SeenBeaconManager that owns a BeaconNotifier, both built on the application context.
 * When a scan is not empty, a "state" metric is sent listing the analytics form of each wrapped
 * beacon.
 */
package me.welretor.ibeacon;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconRangeNotifier implements RangeNotifier {

    private SeenBeaconManager seenBeaconManager;

    /**
     * Only the application context is passed on, so the notifier and manager don't hold the
     * context given here.
     */
    public BeaconRangeNotifier(Context context) {
        Context appContext = context.getApplicationContext();
        BeaconNotifier beaconNotifier = new BeaconNotifier(appContext);
        seenBeaconManager = new SeenBeaconManager(appContext, beaconNotifier);
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        List<BeaconWrapper> beaconWrappers = new ArrayList<>();
        List<Beacon> includedBeacons = new ArrayList<>();

        for (Beacon beacon : beacons) {
            BeaconWrapper wrapper = new BeaconWrapper(beacon);
            includedBeacons.add(beacon);
            beaconWrappers.add(wrapper);
        }
        // processScan also receives empty scans, which can let the manager see that beacons have
        // gone.
        seenBeaconManager.processScan(beaconWrappers);

        // includedBeacons holds the same beacons as beaconWrappers, so this only checks whether
        // the scan was empty; empty scans send no metric.
        if (!includedBeacons.isEmpty()) {
            List<ScreenTypeResolver.TrackedBeacon> trackedBeacons = new ArrayList<>();
            for (BeaconWrapper beaconWrapper : beaconWrappers) {
                ScreenTypeResolver.TrackedBeacon trackedBeacon = beaconWrapper.toAnalyticsBeacon();
                // Wrappers with no analytics form are left out, so the list can be shorter than
                // the scan.
                if (trackedBeacon != null) {
                    trackedBeacons.add(trackedBeacon);
                }
            }

            MetricBuilder.create()
                .withMetricType("state")
                .withIdentifier("beacons")
                .withProperty("Beacons", trackedBeacons)
                .send();
        }
    }
}

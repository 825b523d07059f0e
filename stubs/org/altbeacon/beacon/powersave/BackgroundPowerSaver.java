// Stand-in for AltBeacon's org.altbeacon.beacon.powersave.BackgroundPowerSaver
// (org.altbeacon:android-beacon-library, not served), created by me.welretor.ibeacon.BeaconService.
package org.altbeacon.beacon.powersave;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.altbeacon.beacon.BeaconManager;

/**
 * Puts the BeaconManager in background mode (the slower background scan periods) while none of
 * the app's activities is resumed, and back in foreground mode when one is.
 */
public class BackgroundPowerSaver implements Application.ActivityLifecycleCallbacks {

    private final BeaconManager beaconManager;
    private int resumedActivities;

    public BackgroundPowerSaver(Context context) {
        Context appContext = context.getApplicationContext();
        beaconManager = BeaconManager.getInstanceForApplication(context);
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
        beaconManager.setBackgroundMode(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities = Math.max(0, resumedActivities - 1);
        if (resumedActivities == 0) {
            beaconManager.setBackgroundMode(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

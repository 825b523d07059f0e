// Stand-in for Google Play services base 17.1.0's com.google.android.gms.common.GoogleApiAvailability (the real
// one asks the Play services APK, which this device does not have). The device check answers SUCCESS, so the
// callers go on as on a device with Play services; with no Play Store here no error can be resolved and no
// resolution dialog is shown. Written from MapsActivity and SplashScreenActivity.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Nothing can be installed or updated here, so no error is one the user can resolve. */
    public final boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return showErrorDialogFragment(activity, errorCode, requestCode, null);
    }

    /** Returns false: there is no resolution to offer, so no dialog is shown. */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode,
                                           DialogInterface.OnCancelListener cancelListener) {
        return false;
    }
}

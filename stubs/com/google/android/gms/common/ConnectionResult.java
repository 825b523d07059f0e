// Stand-in for Google Play services base 17.1.0's com.google.android.gms.common.ConnectionResult (the real
// artifact needs the Play services APK on the device). Only the status code the callers compare with:
// GoogleApiAvailability.isGooglePlayServicesAvailable answers SUCCESS. Written from MapsActivity and
// SplashScreenActivity.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}

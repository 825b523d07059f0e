// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.UiSettings: which gestures the map view
// takes. The stand-in map gets no touch input, so the settings are only held. Written from BaseMapFragment.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        this.tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        this.rotateGesturesEnabled = enabled;
    }
}

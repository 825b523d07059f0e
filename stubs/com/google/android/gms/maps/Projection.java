// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.Projection: the part of the world the
// map view shows, worked out by GoogleMap.getProjection() from the camera and the view size. Written from
// BaseMapFragment.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}

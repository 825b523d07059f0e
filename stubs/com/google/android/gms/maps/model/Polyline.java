// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.Polyline: a line held by the
// GoogleMap stand-in (made by GoogleMap.addPolyline) until it is removed. Written from WayfindingMapFragment.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Object> shapes;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final float zIndex;

    /** Made by GoogleMap.addPolyline; shapes is the map's list of what it shows. */
    public Polyline(Collection<Object> shapes, PolylineOptions options) {
        this.shapes = shapes;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.zIndex = options.zIndex;
    }

    public void remove() {
        shapes.remove(this);
    }
}

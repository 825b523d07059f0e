// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.Polygon: a shape held by the
// GoogleMap stand-in (made by GoogleMap.addPolygon) until it is removed. Written from BoothMapFragment and
// WayfindingMapFragment (booth outlines).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final Collection<Object> shapes;
    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;
    private final float zIndex;

    /** Made by GoogleMap.addPolygon; shapes is the map's list of what it shows. */
    public Polygon(Collection<Object> shapes, PolygonOptions options) {
        this.shapes = shapes;
        this.points = new ArrayList<>(options.points);
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.zIndex = options.zIndex;
    }

    public void remove() {
        shapes.remove(this);
    }
}

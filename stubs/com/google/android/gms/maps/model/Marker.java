// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.Marker: a marker held by the
// GoogleMap stand-in (made by GoogleMap.addMarker) until it is removed. The tag lets the clustering stand-in tell
// which cluster or item a marker shows. Written from WayfindingMapFragment and the android-maps-utils stand-ins.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Object> shapes;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;

    /** Made by GoogleMap.addMarker; shapes is the map's list of what it shows. */
    public Marker(Collection<Object> shapes, MarkerOptions options) {
        this.shapes = shapes;
        this.position = options.position;
        this.icon = options.icon;
    }

    public void remove() {
        shapes.remove(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}

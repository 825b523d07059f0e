// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.MarkerOptions: where a marker
// goes and its image, for GoogleMap.addMarker. Written from WayfindingMapFragment and BoothClusterRenderer.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}

// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.OnMapReadyCallback: told when
// SupportMapFragment.getMapAsync has a GoogleMap ready. Written from MapReadyFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

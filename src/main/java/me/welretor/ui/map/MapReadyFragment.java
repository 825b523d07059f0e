/*
 * Map fragment that forwards the ready GoogleMap to one listener. The listener must be set before
 * onActivityCreated, because that is the only place where the map is requested.
 */
package me.welretor.ui.map;

import android.os.Bundle;

public class MapReadyFragment extends com.google.android.gms.maps.SupportMapFragment implements com.google.android.gms.maps.OnMapReadyCallback {

    private OnMapReadyListener listener;

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        if (getListener() != null) {
            getListener().onMapReady(googleMap);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If no listener is set by now, the map is never requested, and setting one later does not
        // trigger the request.
        if (getListener() != null)
            getMapAsync(this);
    }

    public OnMapReadyListener getListener() {
        return listener;
    }

    public void setListener(OnMapReadyListener listener) {
        this.listener = listener;
    }

    interface OnMapReadyListener {
        void onMapReady(com.google.android.gms.maps.GoogleMap googleMap);
    }
}

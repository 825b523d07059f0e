// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.CameraUpdate: a camera move made by
// CameraUpdateFactory, which GoogleMap applies to its camera and view size. Written from BaseMapFragment,
// BoothMapFragment and WayfindingMapFragment.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    /** Works out the new camera from the current one, the map view's size in pixels and its screen density. */
    interface Move {
        CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}

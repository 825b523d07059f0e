// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.TileOverlayOptions: what
// GoogleMap.addTileOverlay draws a tile overlay from. Written from BaseMapFragment.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;

    public TileOverlayOptions() {
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}

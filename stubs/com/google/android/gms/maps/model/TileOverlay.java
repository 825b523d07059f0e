// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.TileOverlay: a tile layer held by
// the GoogleMap stand-in, made by GoogleMap.addTileOverlay. It keeps its provider and whether it is shown; no tiles
// are drawn here, so it holds no tile images and clearing the cache has nothing to drop. Written from
// BaseMapFragment.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.tileProvider;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Nothing was drawn from the provider, so no fetched tile is kept to be cleared. */
    public void clearTileCache() {
    }
}

// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.TileOverlay: a tile layer held by
// the GoogleMap stand-in, made by GoogleMap.addTileOverlay. It keeps its provider, whether it is shown and the tiles
// the provider gave (nothing is drawn from them here); clearing the cache drops them, so they are asked for again.
// Written from BaseMapFragment.
package com.google.android.gms.maps.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.tileProvider;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void clearTileCache() {
        tiles.clear();
    }

    /** Called by the GoogleMap stand-in: asks the provider, on the loader, for the tiles of the range not yet asked for. */
    public void load(int west, int east, int north, int south, int zoom, Executor loader) {
        for (int x = west; x <= east; x++) {
            for (int y = north; y <= south; y++) {
                int tileX = x, tileY = y;
                String key = zoom + "/" + x + "/" + y;
                if (tiles.putIfAbsent(key, TileProvider.NO_TILE) == null) {
                    loader.execute(() -> {
                        Tile tile = tileProvider.getTile(tileX, tileY, zoom);
                        tiles.replace(key, TileProvider.NO_TILE, tile != null ? tile : TileProvider.NO_TILE);
                    });
                }
            }
        }
    }
}

// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.Tile: one tile image (encoded
// bytes) of a tile overlay. Written from CachedTileProvider.
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}

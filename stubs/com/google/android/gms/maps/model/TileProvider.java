// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.TileProvider: supplies the tile
// images of a tile overlay; NO_TILE says there is no tile at a place. Written from CachedTileProvider.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}

/*
 * Picks map tile settings by screen density: below 320 dpi, grid size 4 with 256 px tiles and no
 * suffix; at 320 dpi or more, grid size 3 with 512 px tiles and the "_512" suffix.
 */
package me.welretor.ui.map;

import android.content.Context;

import me.welretor.image.ImageUtils;

public class TileConfig {

    private int density;
    private int densityBucket = 0;

    TileConfig(Context context) {
        density = ImageUtils.getScreenDensityDpi(context);
        if (density >= 320) {
            densityBucket = 1;
        }
    }

    protected int getGridSize() {
        if (densityBucket == 0) {
            return 4;
        } else {
            return 3;
        }
    }

    protected int getTileSize() {
        if (densityBucket == 0) {
            return 256;
        } else {
            return 512;
        }
    }

    protected String getTileSuffix() {
        if (densityBucket == 0) {
            return "";
        } else {
            return "_512";
        }
    }
}

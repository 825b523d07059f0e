// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.BitmapDescriptorFactory: wraps a
// Bitmap as a marker image. Written from WayfindingMapFragment and BoothClusterRenderer.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        // The marker keeps its own copy, as the caller may recycle or reuse the bitmap afterwards.
        return new BitmapDescriptor(image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false));
    }
}

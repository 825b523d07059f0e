// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.model.BitmapDescriptor: the image a
// marker is drawn with. Made by BitmapDescriptorFactory; written from WayfindingMapFragment and BoothClusterRenderer.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

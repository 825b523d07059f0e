// Stand-in for android-maps-utils 0.5's com.google.maps.android.clustering.ClusterItem (kept off the class path: it
// needs the Play services maps library). Something ClusterManager places and groups. Written from MapBooth.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}

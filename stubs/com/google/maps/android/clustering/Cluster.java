// Stand-in for android-maps-utils 0.5's com.google.maps.android.clustering.Cluster: a group of items ClusterManager
// puts together, with its position and size. Written from BoothMapFragment and BoothClusterRenderer.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}

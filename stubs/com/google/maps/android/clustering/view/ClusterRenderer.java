// Stand-in for android-maps-utils 0.5's com.google.maps.android.clustering.view.ClusterRenderer: draws the groups a
// ClusterManager works out. Written from BoothMapFragment (setRenderer) and the DefaultClusterRenderer stand-in.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Set<? extends Cluster<T>> clusters);
}

// Stand-in for android-maps-utils 0.5's com.google.maps.android.clustering.view.DefaultClusterRenderer. On every
// change it takes its old markers off the GoogleMap and adds one marker per group that shouldRenderAsCluster accepts
// (its size drawn by an IconGenerator) and one per item of the other groups, letting onBeforeClusterItemRendered
// dress the item markers. Each marker is tagged with its group or item, so ClusterManager knows what was clicked.
// Written from BoothClusterRenderer, which extends it.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    /** Groups of more items than this are drawn as one marker. */
    private static final int MIN_CLUSTER_SIZE = 4;

    private final GoogleMap map;
    private final IconGenerator clusterIconGenerator;
    private final List<Marker> markers = new ArrayList<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
        this.clusterIconGenerator = new IconGenerator(context);
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    /** Called before an item's marker is added; subclasses set its icon and such. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        // Every marker is removed and added again on each change, with no animation; the real
        // renderer animates and keeps markers that stay.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();

        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions()
                        .position(cluster.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
                addMarker(options, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    addMarker(options, item);
                }
            }
        }
    }

    private void addMarker(MarkerOptions options, Object shown) {
        Marker marker = map.addMarker(options);
        marker.setTag(shown);
        markers.add(marker);
    }
}

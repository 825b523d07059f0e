// Stand-in for android-maps-utils 0.5's com.google.maps.android.clustering.ClusterManager (kept off the class path: it
// needs the Play services maps library). It holds the items added to it and, on cluster() and whenever the camera
// settles at another zoom, groups items that lie in the same 100 dp square of the map at that zoom (Web Mercator,
// 256 dp tiles) and hands the groups to its renderer (a DefaultClusterRenderer unless setRenderer gives another).
// Marker clicks on the map go to the group or item listeners. Written from BoothMapFragment (BoothClusterManager
// extends it) and BoothClusterRenderer.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    /** Items closer than this (in dp on screen, same grid square) form one group. */
    private static final double CELL_SIZE_DP = 100.0;
    private static final double WORLD_SIZE_DP = 256.0;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    /** The zoom the current groups were made for; NaN before the first grouping. */
    private float clusteredZoom = Float.NaN;

    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        // The old renderer's markers are cleared before the new one takes over.
        this.renderer.onClustersChanged(Collections.<Cluster<T>>emptySet());
        this.renderer = renderer;
        cluster();
    }

    public void clearItems() {
        items.clear();
    }

    public void addItem(T item) {
        items.add(item);
    }

    /** Groups the items for the camera's current zoom and has the renderer draw the groups. */
    public void cluster() {
        // Grouping and drawing happen at once on the caller's thread; the real cluster() groups on
        // a background task and draws afterwards.
        float zoom = map.getCameraPosition().zoom;
        clusteredZoom = zoom;
        double worldSize = WORLD_SIZE_DP * Math.pow(2.0, Math.floor(zoom));

        Map<String, Group<T>> groups = new LinkedHashMap<>();
        for (T item : items) {
            LatLng position = item.getPosition();
            long column = (long) Math.floor(worldX(position.longitude, worldSize) / CELL_SIZE_DP);
            long row = (long) Math.floor(worldY(position.latitude, worldSize) / CELL_SIZE_DP);
            String key = column + ":" + row;
            Group<T> group = groups.get(key);
            if (group == null) {
                group = new Group<>();
                groups.put(key, group);
            }
            group.members.add(item);
        }
        renderer.onClustersChanged(new LinkedHashSet<>(groups.values()));
    }

    /** Groups are made again when the camera settles at another zoom. */
    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object shown = marker.getTag();
        if (shown instanceof Cluster) {
            @SuppressWarnings("unchecked")
            Cluster<T> cluster = (Cluster<T>) shown;
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = itemShownBy(marker);
        return item != null && onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = itemShownBy(marker);
        if (item != null && onClusterItemInfoWindowClickListener != null) {
            onClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        this.onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        this.onClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        this.onClusterItemInfoWindowClickListener = listener;
    }

    private T itemShownBy(Marker marker) {
        Object shown = marker.getTag();
        for (T item : items) {
            if (item == shown) {
                return item;
            }
        }
        return null;
    }

    private static double worldX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize;
    }

    /** Items that fell in one grid square; the group sits at their mean position. */
    private static final class Group<T extends ClusterItem> implements Cluster<T> {
        final List<T> members = new ArrayList<>();

        @Override
        public LatLng getPosition() {
            double latitude = 0;
            double longitude = 0;
            for (T member : members) {
                latitude += member.getPosition().latitude;
                longitude += member.getPosition().longitude;
            }
            // The real distance-based grouping puts a group at the item it grew from, not at the
            // mean of its members.
            return new LatLng(latitude / members.size(), longitude / members.size());
        }

        @Override
        public Collection<T> getItems() {
            return Collections.unmodifiableList(members);
        }

        @Override
        public int getSize() {
            return members.size();
        }
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }
}

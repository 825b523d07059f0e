/*
 * Draws booth markers for the clustering library. The constructor registers a callback on the
 * cluster manager that stores the latest minimum and maximum zoom. Grouping happens only when that
 * range is non-empty and a cluster holds at least five booths. Single booths get an icon made from
 * their name.
 */
package me.welretor.ui.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import me.welretor.WelreTorApplication;

class BoothClusterRenderer extends DefaultClusterRenderer<MapBooth> {
    private IconGenerator iconGenerator;
    /**
     * Volatile because the camera callback writes these while the renderer reads them in
     * shouldRenderAsCluster. The defaults 0 and 1 allow clustering until the first callback.
     */
    private volatile float minZoom = 0;
    private volatile float maxZoom = 1;

    BoothClusterRenderer(Context context, GoogleMap map, BoothMapFragment.BoothClusterManager clusterManager) {
        super(context, map, clusterManager);

        clusterManager.setCameraIdleListener(new BoothMapFragment.BoothClusterManager.CameraIdleListener() {
            @Override
            public void onCameraChanged(float minZoom, float maxZoom) {
                BoothClusterRenderer.this.minZoom = minZoom;
                BoothClusterRenderer.this.maxZoom = maxZoom;
            }
        });

        iconGenerator = new IconGenerator(WelreTorApplication.getInstance());
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<MapBooth> cluster) {
        // An empty zoom range, e.g. both values 17.5, draws every booth on its own.
        if (minZoom >= maxZoom) {
            return false;
        }

        return cluster.getSize() >= 5;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapBooth booth, MarkerOptions markerOptions) {
        // Booths without a name keep the default marker icon.
        if (booth != null && booth.boothName != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(booth.boothName)));
        }
    }
}

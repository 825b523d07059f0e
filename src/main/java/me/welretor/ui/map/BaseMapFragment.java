/*
 * Shows a floor map drawn only from custom tile overlays, with no Google base map underneath. It
 * keeps the camera inside the area those tiles cover. Call order matters: onAttach stores the
 * context, onCreateView builds tileMetrics from it, and onMapReady then uses tileMetrics. From
 * tileMetrics and the map's max zoom, onMapReady builds the projection, the bounds, the first
 * camera and an idle listener. Each time the camera stops, adjustCamera clamps the zoom and
 * position against those bounds. showLevel builds one tile overlay per level id on first use and
 * caches it in tileOverlays. Later calls only switch visibility, so exactly the requested level is
 * shown. Subclasses can override the layout, the level, the first camera and how camera moves are
 * applied.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.AppPreferences;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Level;
import me.welretor.ui.BaseFragment;

public class BaseMapFragment extends BaseFragment implements MapReadyFragment.OnMapReadyListener {
    /**
     * Created in onCreateView and read by onMapReady, getInitialCamera and showLevel, so the map
     * must become ready only after the view exists.
     */
    private TileConfig tileMetrics;

    protected Context context;
    protected MapProjection projection;
    protected GoogleMap map;
    /**
     * Overlays keyed by the level id passed to showLevel; cleared at the start of onMapReady
     * because overlays belong to the map they were added to.
     */
    protected Map<String, TileOverlay> tileOverlays = new HashMap<>();
    protected LatLngBounds bounds;
    protected LatLng center;
    protected LatLng corner;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tileMetrics = new TileConfig(context);

        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        tileOverlays.clear();
        this.map = map;

        map.setMapType(GoogleMap.MAP_TYPE_NONE);
        // Zoom offset from the map's max zoom, e.g. max zoom 21 and grid size 4 give 2^17 =
        // 131072; the same difference is the initial zoom and the tile provider's zoom.
        double tileScale = Math.pow(2.0, map.getMaxZoomLevel() - tileMetrics.getGridSize());
        double pixelsPerLonDegree = tileMetrics.getTileSize() / (2000.0 * tileScale);

        projection = new MapProjection(tileScale, pixelsPerLonDegree, tileMetrics);
        // The bounds run from the point at pixel (0, tileSize) as southwest to the point at
        // (tileSize, 0) as northeast. LatLngBounds rejects a southwest latitude above the
        // northeast one, so the projection must keep that order.
        center = projection.unproject(tileMetrics.getTileSize(), 0);
        corner = projection.unproject(0, tileMetrics.getTileSize());
        bounds = new LatLngBounds(corner, center);

        // Bounds are set just above, before the idle listener is registered, because adjustCamera
        // reads them on every idle.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(getInitialCamera()));
        // The cast picks the idle-listener interface for the method reference; every time the
        // camera settles, adjustCamera re-checks zoom and position.
        map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) this::adjustCamera);

        // With rotation and tilt off, the visible region stays an upright box, matching the plain
        // latitude/longitude comparisons in adjustCamera.
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);

        // A level is drawn only when getLevelId gives a non-blank id; otherwise the map shows no
        // tiles.
        if (map != null && org.apache.commons.lang3.StringUtils.isNotBlank(getLevelId())) {
            showLevel(getLevelId());
        }
    }

    /**
     * Defaults to the first stored level; returns null when none are stored, which makes
     * onMapReady skip showLevel.
     */
    protected String getLevelId() {
        List<Level> levels = AppPreferences.getMapLevels(context);
        if (levels == null || levels.isEmpty()) {
            return null;
        }
        return levels.get(0).getId();
    }

    // Keeps the zoom at or above 17.5 and pulls the view back inside the map's bounds.
    void adjustCamera() {
        CameraPosition.Builder position = new CameraPosition.Builder();
        // Starts from the current zoom so a position-only correction keeps the user's zoom.
        position.zoom(map.getCameraPosition().zoom);
        double lat = map.getCameraPosition().target.latitude;
        double lng = map.getCameraPosition().target.longitude;
        boolean adjusted = false;
        boolean changedLatitude = false;
        boolean changedLongitude = false;

        float zoom = 17.5f;
        if (map.getCameraPosition().zoom < zoom) {
            position.zoom(zoom);
            adjusted = true;
        }

        double latitudeDelta = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
        double longitudeDelta = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);

        LatLngBounds viewBounds = map.getProjection().getVisibleRegion().latLngBounds;
        double latitudeViewDelta = Math.abs(viewBounds.northeast.latitude - viewBounds.southwest.latitude);
        double longitudeViewDelta = Math.abs(viewBounds.northeast.longitude - viewBounds.southwest.longitude);

        // This holds when the view's centre lies south of the bounds' south edge. The new target
        // puts the view's south edge on the bounds' south edge, e.g. bounds 0..1, view -0.5..-0.1
        // of height 0.4, target becomes 0.2, view 0..0.4.
        if (viewBounds.northeast.latitude < bounds.southwest.latitude + (latitudeViewDelta / 2)) {
            lat = bounds.southwest.latitude + (latitudeViewDelta / 2);
            adjusted = true;
            changedLatitude = true;
        } else if (viewBounds.southwest.latitude > bounds.northeast.latitude - (latitudeViewDelta / 2)) {
            lat = bounds.northeast.latitude - (latitudeViewDelta / 2);
            adjusted = true;
            changedLatitude = true;
        }

        // A view taller than the bounds cannot sit against either edge, so it is centred on the
        // bounds instead; this only applies when a latitude correction was triggered.
        if (changedLatitude && latitudeViewDelta > latitudeDelta) {
            lat = bounds.getCenter().latitude;
        }

        // Same clamp as for latitude, using the view's width against the bounds' west and east
        // edges.
        if (viewBounds.northeast.longitude < bounds.southwest.longitude + (longitudeViewDelta / 2)) {
            lng = bounds.southwest.longitude + (longitudeViewDelta / 2);
            adjusted = true;
            changedLongitude = true;
        } else if (viewBounds.southwest.longitude > bounds.northeast.longitude - (longitudeViewDelta / 2)) {
            lng = bounds.northeast.longitude - (longitudeViewDelta / 2);
            adjusted = true;
            changedLongitude = true;
        }

        if (changedLongitude && longitudeViewDelta > longitudeDelta) {
            lng = bounds.getCenter().longitude;
        }

        // Moving only on a change matters because the move fires the idle listener again; on that
        // pass the clamped values need no further change.
        if (adjusted || changedLatitude || changedLongitude) {
            position.target(new LatLng(lat, lng));
            moveCamera(CameraUpdateFactory.newCameraPosition(position.build()));
        }
    }

    /**
     * Hook through which every clamp move passes, so a subclass can change how corrections are
     * applied.
     */
    protected void moveCamera(CameraUpdate cameraUpdate) {
        map.moveCamera(cameraUpdate);
    }

    protected int getLayoutId() {
        // Fallback layout; subclasses return their own map layout.
        return R.layout.google_play_services_error_page;
    }

    protected CameraPosition getInitialCamera() {
        // Starts centred on the middle of the tile area at zoom max zoom minus grid size, the zoom
        // that tileScale in onMapReady is built from.
        return CameraPosition.fromLatLngZoom(projection.unproject(tileMetrics.getTileSize() / 2, tileMetrics.getTileSize () / 2), map.getMaxZoomLevel() - tileMetrics.getGridSize());
    }

    /**
     * Linear search by exact id match; null when no levels are stored or none matches.
     */
    protected Level findLevel(String levelId) {
        List<Level> levels = AppPreferences.getMapLevels(getActivity());
        if (levels == null) {
            return null;
        }

        for (Level level : levels) {
            if (level.getId().equals(levelId)) {
                return level;
            }
        }
        return null;
    }

    protected void showLevel(String levelId) {
        if (map != null && org.apache.commons.lang3.StringUtils.isNotBlank(levelId)) {
            // Hides every other cached overlay; this comparison ignores case.
            for (String id : tileOverlays.keySet()) {
                if (!id.equalsIgnoreCase(levelId)) {
                    tileOverlays.get(id).setVisible(false);
                }
            }

            // The first request for a level builds its overlay; later requests only make the
            // cached one visible again.
            if (tileOverlays.get(levelId) == null) {
                TileOverlayOptions tileOptions = new TileOverlayOptions();
                // The zoom is truncated to int, e.g. 21.0 - 4 gives 17.
                CachedTileProvider cachedTileProvider = new CachedTileProvider((int) (map.getMaxZoomLevel() - tileMetrics.getGridSize()), levelId, tileMetrics);
                String defaultTileUrl = getString(R.string.tile_location_url);
                if (org.apache.commons.lang3.StringUtils.isNotBlank(defaultTileUrl)) {
                    cachedTileProvider.buildUrlPrefix(defaultTileUrl);
                }

                // A non-empty base URL stored for the level is applied after the default prefix
                // from resources.
                Level level = findLevel(levelId);
                if (level != null && org.apache.commons.lang3.StringUtils.isNotEmpty(level.getBaseUrl())) {
                    cachedTileProvider.buildUrlPrefix(level.getBaseUrl());
                }

                tileOptions.tileProvider(cachedTileProvider);
                TileOverlay layer = map.addTileOverlay(tileOptions);

                // Only the first overlay built after stored levels were updated drops its tile
                // cache, since the flag is reset right away.
                if (AppPreferences.hasMapLevelsUpdated(getActivity())) {
                    layer.clearTileCache();
                    AppPreferences.setHasMapLevelsUpdated(getActivity(), false);
                }
                tileOverlays.put(levelId, layer);
            } else {
                tileOverlays.get(levelId).setVisible(true);
            }
        }
    }
}

// Stand-in for Google Play services maps 17.0.0's com.google.android.gms.maps.GoogleMap (the real map is drawn by the
// Play services APK, which this device does not have). It draws nothing: it holds what the app puts on it (markers,
// polygons, polylines, tile overlays, map type, gesture settings, listeners) and a camera, and answers from those:
// getCameraPosition, getProjection().getVisibleRegion() worked out from the camera and the view size with the
// Web Mercator projection of 256 dp tiles, getMaxZoomLevel. Camera moves take effect at once; as on a device, the
// camera-idle listener hears of a settled camera later on the main thread, and each shown tile overlay's provider is
// asked, on a background thread, for the tiles the camera shows at its whole zoom level. Given out by SupportMapFragment.getMapAsync.
// Written from BaseMapFragment, BoothMapFragment, WayfindingMapFragment, MapReadyFragment and BoothClusterRenderer.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    /** Width of the whole world at zoom 0, in dp. */
    private static final double WORLD_SIZE_DP = 256.0;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final Context context;
    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Fetches tiles off the main thread, as the map's tile loader does. */
    private static final ExecutorService TILE_LOADER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "tile loader");
        thread.setDaemon(true);
        return thread;
    });
    /** Markers, polygons, polylines and tile overlays on the map; a removed one leaves the list. */
    private final List<Object> shapes = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    /** The camera the idle listener last heard of; null before the first report. */
    private CameraPosition reportedCamera;
    private boolean idlePending;
    private int mapType = MAP_TYPE_NORMAL;

    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLongClickListener onMapLongClickListener;

    /** view is the map's view in its fragment (its size sets the visible region); null uses the screen size. */
    GoogleMap(Context context, View view) {
        this.context = context;
        this.view = view;
        // As on a device, the camera is reported idle once the map first shows.
        scheduleIdleReport();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        // Always 21 in this stub; the real map's maximum depends on the map type and the place in
        // view.
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.move.apply(camera, widthPx(), heightPx(), density()));
    }

    /** Nothing is animated here: the camera is set at once and the callback, if any, then hears it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // onCancel is never called here; on the real map a later camera move cancels a running
            // animation.
            mainHandler.post(callback::onFinish);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(shapes, options);
        shapes.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(shapes, options);
        shapes.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(shapes, options);
        shapes.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        shapes.add(overlay);
        loadTiles();
        return overlay;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The view's corners as seen through the current camera (north up, no tilt). */
    public Projection getProjection() {
        float density = density();
        double halfWidth = widthPx() / density / 2.0;
        double halfHeight = heightPx() / density / 2.0;
        double centerX = worldX(camera.target.longitude, camera.zoom);
        double centerY = worldY(camera.target.latitude, camera.zoom);

        double west = longitudeAt(centerX - halfWidth, camera.zoom);
        double east = longitudeAt(centerX + halfWidth, camera.zoom);
        double north = latitudeAt(centerY - halfHeight, camera.zoom);
        double south = latitudeAt(centerY + halfHeight, camera.zoom);

        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        return new Projection(new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight)));
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Listeners are only stored: this stub gets no touch input, so the marker, info window and
        // long-click listeners are never called.
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.onMapLongClickListener = listener;
    }

    private void setCamera(CameraPosition next) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = zoom == next.zoom ? next : new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        scheduleIdleReport();
        loadTiles();
    }

    /** Asks each shown tile overlay for the tiles in view at the camera's whole zoom level that it lacks. */
    private void loadTiles() {
        int zoom = (int) camera.zoom;
        int last = (1 << zoom) - 1;
        LatLngBounds view = getProjection().getVisibleRegion().latLngBounds;
        int west = tile(worldX(view.southwest.longitude, zoom), last);
        int east = tile(worldX(view.northeast.longitude, zoom), last);
        int north = tile(worldY(view.northeast.latitude, zoom), last);
        int south = tile(worldY(view.southwest.latitude, zoom), last);
        for (Object shape : shapes) {
            if (shape instanceof TileOverlay && ((TileOverlay) shape).isVisible()) {
                ((TileOverlay) shape).load(west, east, north, south, zoom, TILE_LOADER);
            }
        }
    }

    private static int tile(double worldDp, int last) {
        return (int) Math.max(0, Math.min(last, Math.floor(worldDp / WORLD_SIZE_DP)));
    }

    /** Several moves in a row give one report, after they are all done. */
    private void scheduleIdleReport() {
        if (!idlePending) {
            idlePending = true;
            mainHandler.post(this::reportIdle);
        }
    }

    /** A camera that did not move since the last report is not reported again. */
    private void reportIdle() {
        idlePending = false;
        if (reportedCamera != null && sameCamera(reportedCamera, camera)) {
            return;
        }
        reportedCamera = camera;
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    private static boolean sameCamera(CameraPosition a, CameraPosition b) {
        return Math.abs(a.zoom - b.zoom) < 1e-6
                && Math.abs(a.target.latitude - b.target.latitude) < 1e-9
                && Math.abs(a.target.longitude - b.target.longitude) < 1e-9
                && a.tilt == b.tilt && a.bearing == b.bearing;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    private int widthPx() {
        // Before layout the screen size stands in for the view; the real map throws
        // IllegalStateException for a newLatLngBounds move then.
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int heightPx() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private float density() {
        return metrics().density > 0 ? metrics().density : 1f;
    }

    // Web Mercator: world coordinates in dp at a zoom, x growing east from -180 degrees, y growing south from the top.

    static double worldX(double longitude, double zoom) {
        return (longitude + 180.0) / 360.0 * WORLD_SIZE_DP * Math.pow(2.0, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double mercator = Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
        return (0.5 - mercator) * WORLD_SIZE_DP * Math.pow(2.0, zoom);
    }

    static double longitudeAt(double x, double zoom) {
        return x / (WORLD_SIZE_DP * Math.pow(2.0, zoom)) * 360.0 - 180.0;
    }

    static double latitudeAt(double y, double zoom) {
        double n = Math.PI * (1.0 - 2.0 * y / (WORLD_SIZE_DP * Math.pow(2.0, zoom)));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}

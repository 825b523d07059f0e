/*
 * Shows the walking route between two booths on one level. The booths and the level come from the
 * fragment arguments. Once the inherited map setup finishes, it draws Start/End labels and
 * coloured polygons for both booths. It also starts a background task that loads the level's
 * booths, asks the path finder for a cell path and projects it to map points. When the task
 * completes, it draws the path as a polyline or shows a "no route" toast. In either case it then
 * fits the camera around both booths. Swapping exchanges the two booths and redraws labels,
 * polygons and route.
 */
package me.welretor.ui.map;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.db.DatabaseContracts;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;

public class WayfindingMapFragment extends BaseMapFragment {
    /**
     * Filled by the generated view binding, which also makes taps on either booth name call
     * cancel.
     */
    @BindView(R.id.wayfinding_map_from_booth)
    TextView mFromBoothText;
    @BindView(R.id.wayfinding_map_to_booth)
    TextView mToBoothText;
    private PathFinder routeFinder;
    private MapBooth fromBooth;
    private MapBooth toBooth;
    private com.google.android.gms.maps.model.Polygon endMarker;
    private com.google.android.gms.maps.model.Polygon startMarker;
    private Marker startLabel;
    private Marker endLabel;
    private Polyline routeLine;
    private IconGenerator iconGenerator;
    private String levelId;
    /**
     * Picks which rotate animation plays next, so the swap button turns back and forth.
     */
    private boolean swapped = false;

    /**
     * These keys must match the ones read in onCreate.
     */
    public static WayfindingMapFragment newInstance(MapBooth fromBooth, MapBooth toBooth, String levelId) {
        WayfindingMapFragment fragment = new WayfindingMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("FROM_BOOTH", fromBooth);
        args.putSerializable("TO_BOOTH", toBooth);
        args.putString("LEVEL_ID_KEY", levelId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finishes the whole hosting activity, not just this fragment.
     */
    @OnClick
    public void cancel() {
        getActivity().finish();
    }

    @OnClick
    public void swapDestinations(View view) {
        if (swapped) {
            view.startAnimation(UiUtils.createRotateUpAnimation());
        } else {
            view.startAnimation(UiUtils.createRotateDownAnimation());
        }
        MapBooth temp = fromBooth;
        fromBooth = toBooth;
        toBooth = temp;
        updateBoothLabels();
        swapped = !swapped;
        // Labels are rebuilt first, then polygons and a new route task start for the swapped pair.
        updateEndpointMarkers();
        refreshMarkers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeFinder = new GridPathFinder();
        // The fragment must be created through newInstance, since getArguments() is otherwise null
        // here.
        fromBooth = (MapBooth) getArguments().getSerializable("FROM_BOOTH");
        toBooth = (MapBooth) getArguments().getSerializable("TO_BOOTH");
        levelId = getArguments().getString("LEVEL_ID_KEY");
        iconGenerator = new IconGenerator(WelreTorApplication.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayoutId() and creates tileMetrics; binding needs that
        // inflated view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        // Runs before the map is ready and dereferences both booths, so they must be non-null, as
        // the hosting activity checks.
        updateBoothLabels();

        // The child map fragment reports readiness to this fragment's onMapReady, which draws the
        // route.
        MapReadyFragment mapFragment = new MapReadyFragment();
        mapFragment.setListener(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.map_container, mapFragment, "MapFragment");
        transaction.commit();

        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The base class sets map and projection and shows the level; the marker code below needs
        // both.
        super.onMapReady(map);

        updateEndpointMarkers();
        refreshMarkers();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wayfinding_map;
    }

    /**
     * Uses the level passed in the arguments instead of the first stored level.
     */
    @Override
    protected String getLevelId() {
        return levelId;
    }

    private void updateBoothLabels() {
        mFromBoothText.setText(fromBooth.boothName);
        mToBoothText.setText(toBooth.boothName);
    }

    private void refreshMarkers() {
        if (toBooth != null && fromBooth != null) {
            // Removes the previous polygons and line before drawing again; the new line appears
            // only when the task finishes.
            removeRoute();
            // An empty Void array is passed; doInBackground casts the varargs back to Void[],
            // which works because the runtime array type is Void[].
            new RouteTask().execute(new Void[0]);

            startMarker = map.addPolygon(fromBooth.createPolygon(ContextCompat.getColor(getContext(), R.color.wayfinding_start_booth_color), projection));
            endMarker = map.addPolygon(toBooth.createPolygon(ContextCompat.getColor(getContext(), R.color.wayfinding_end_booth_color), projection));
        }
    }

    /**
     * Anchors depend on the projection, so it is set on both booths first. The box takes the lower
     * bottom anchor and the higher top anchor of the two booths on each axis.
     */
    private LatLngBounds computeBounds(MapBooth fromBooth, MapBooth toBooth) {
        fromBooth.setProjection(projection);
        toBooth.setProjection(projection);

        LatLng startBottom = fromBooth.getBottomAnchor();
        LatLng startTop = fromBooth.getTopAnchor();
        LatLng endBottom = toBooth.getBottomAnchor();
        LatLng endTop = toBooth.getTopAnchor();

        double minLatitude = startBottom.latitude < endBottom.latitude ? startBottom.latitude : endBottom.latitude;
        double maxLatitude = startTop.latitude >  endTop.latitude ? startTop.latitude : endTop.latitude;
        double minLongitude = startBottom.longitude < endBottom.longitude ? startBottom.longitude : endBottom.longitude;
        double maxLongitude = startTop.longitude >  endTop.longitude ? startTop.longitude : endTop.longitude;

        // Pad the box around both booths by a quarter of its size on each side.
        double latitudePadding = Math.abs((maxLatitude - minLatitude) * 0.25);
        double longitudePadding = Math.abs((maxLongitude - minLongitude) * 0.25);

        // E.g. bottoms at latitude 10 and 12 and tops at 14 and 16 give 10..16; padding 1.5 widens
        // it to 8.5..17.5.
        LatLng sw = new LatLng(minLatitude - latitudePadding, minLongitude - longitudePadding);
        LatLng ne = new LatLng(maxLatitude + latitudePadding, maxLongitude + longitudePadding);

        return new LatLngBounds(sw, ne);
    }

    /**
     * Only polygons and the route line are removed here; the Start/End labels are replaced in
     * updateEndpointMarkers.
     */
    private void removeRoute() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        if (routeLine != null) {
            routeLine.remove();
        }
    }

    private void updateEndpointMarkers() {
        // Both labels are created together below, so they are removed together.
        if (startLabel != null && endLabel != null) {
            startLabel.remove();
            endLabel.remove();
        }

        if (toBooth != null && fromBooth != null) {
            // Each label icon is text from resources, placed at the point projectBooth returns for
            // that booth.
            Bitmap fromBitmap = iconGenerator.makeIcon(context.getString(R.string.start));
            startLabel = map.addMarker(new MarkerOptions()
                    .position(projection.projectBooth(fromBooth))
                    .icon(BitmapDescriptorFactory.fromBitmap(fromBitmap)));
            Bitmap toBitmap = iconGenerator.makeIcon(context.getString(R.string.end));
            endLabel = map.addMarker(new MarkerOptions()
                    .position(projection.projectBooth(toBooth))
                    .icon(BitmapDescriptorFactory.fromBitmap(toBitmap)));
        }
    }

    /**
     * Raw AsyncTask; doInBackground and onPostExecute forward to the typed helpers below.
     */
    private class RouteTask extends AsyncTask {
        /**
         * Runs on a worker thread. Every booth of the level is read and built with the current
         * projection, then passed to findPath with both endpoints. Any exception, including a null
         * cursor, is logged and gives an empty list, the same result as no path. The cursor is
         * closed in all cases.
         */
        protected Collection<LatLng> computeRoute(Void... params) {
            Cursor cursor = null;
            List<MapBooth> booths = new ArrayList<>();
            try {
                cursor = context.getContentResolver().query(DatabaseContracts.BoothTable.levelUri(levelId), MapBooth.BoothColumns.PROJECTION, null, null, null);

                while (cursor.moveToNext()) {
                    booths.add(new MapBooth(cursor, projection));
                }

                List<PathFinder.Cell> path = routeFinder.findPath(fromBooth, toBooth, booths);
                if (path == null || path.isEmpty()) {
                    return new ArrayList<>(0);
                }

                ArrayList<LatLng> route = new ArrayList<>();
                for (PathFinder.Cell cell: path) {
                    // Each cell's grid x/y is projected to a map point in path order.
                    route.add(projection.project(cell.getX(), cell.getY()));
                }

                return route;
            } catch (Exception e) {
                Logger.logError(e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return new ArrayList<>(0);
        }

        protected void showRoute(Collection<LatLng> route) {
            // The task can finish after the fragment is detached; nothing is drawn then.
            if (!isAdded()) {
                return;
            }

            if (route != null && !route.isEmpty()) {
                // Keeps a single route line when an earlier task already drew one.
                if (routeLine != null) {
                    routeLine.remove();
                }

                // The high z-index puts the line above map shapes drawn with a lower z-index.
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(10.0F)
                        .color(ContextCompat.getColor(getContext(), R.color.wayfinding_path_color))
                        .addAll(route)
                        .zIndex(1000.0F);
                routeLine = map.addPolyline(polylineOptions);
            } else {
                Toast.makeText(context, R.string.no_route_found, Toast.LENGTH_SHORT).show();
            }

            // Runs whether or not a route was found, framing both booths with 10 px padding. The
            // resulting idle event lets adjustCamera raise the zoom to 17.5 and clamp the
            // position.
            LatLngBounds bounds = computeBounds(fromBooth, toBooth);
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return computeRoute((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showRoute((Collection) o);
        }
    }
}

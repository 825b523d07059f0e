/*
 * Shows the booths of one floor level on a Google map as clustered markers, with a sliding panel
 * that holds the tapped booth's details and its from/to wayfinding picks. onCreateView builds the
 * panel and adds a MapReadyFragment, whose onMapReady callback wires the cluster manager and the
 * optional level spinner and then starts a cursor load. Loader 1404 finds the level of a requested
 * booth and selects it in the spinner. Loader 1401 loads one level's booths, which onLoadFinished
 * groups by booth id, feeds to the cluster manager and may focus. Booth pickers report back
 * through onActivityResult with request codes 1 (from) and 2 (to).
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.AppConfig;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.db.provider.BoothTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Level;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;

/**
 * Acts as the loader callback for both cursor loaders and as the sliding panel's listener;
 * focusedBooth, fromBooth/toBooth and selectedMarker are shared by the click, load and panel
 * callbacks.
 */
public class BoothMapFragment extends BaseMapFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Posts selectLevel and focusBoothFromMap to the main thread so they run after the current
     * onLoadFinished call has returned.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private BoothClusterManager clusterManager;
    private RelativeLayout boothInfoContainer;
    private LocationFocusView boothHeader;
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Item title from the "ARGS" argument; when non-blank, the focus loader queries by item, and
     * collectBooths focuses the booth whose first item has this title.
     */
    private String argsString;
    /**
     * True when either focus argument is non-blank; only focusBoothFromMap sets it back to false,
     * once the requested booth has been shown.
     */
    private boolean hasBoothFocusRequest = false;
    /**
     * Comes from the "booth_id_to_focus" argument, but collectBooths overwrites it when a booth
     * matches argsString.
     */
    private String boothIdToFocus;
    /**
     * Outline drawn for the focused booth; call remove() on it before replacing it so that only one
     * outline stays on the map.
     */
    private com.google.android.gms.maps.model.Polygon selectedMarker;
    private ArrayAdapter<Level> levelAdapter;
    private Spinner levelSpinner;
    /**
     * Level saved from the spinner in onPause; while it is non-null the spinner listener skips
     * onLevelSelected, so restoring the saved position does not reload booths. onResume and
     * clearSelection reset it to null.
     */
    private Level selectedLevel;
    private ImageButton swapButton;

    /**
     * Booth whose details fill the panel; null means nothing is selected, so map touches leave the
     * panel alone. After each level load, onLoadFinished shows this booth again.
     */
    private MapBooth focusedBooth;

    /**
     * Wayfinding start and end; showBooth resets them to from = null and to = the shown booth.
     */
    private MapBooth fromBooth;
    private MapBooth toBooth;
    private Button wayfindingToButton;
    private Button wayfindingFromButton;
    private ImageView startIcon;
    private ImageView endIcon;
    /**
     * Chooses which rotation the swap button plays next and flips on every swap, so two swaps put
     * the icon back where it started.
     */
    private boolean swapped = false;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Stores argsString under "ARGS"; a non-blank value makes onCreate flag a focus request
     * resolved through the item's booth.
     */
    public static BoothMapFragment newInstanceWithArgs(String argsString){
        BoothMapFragment fragment = new BoothMapFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", argsString);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the booth id under "booth_id_to_focus"; a non-blank id makes onCreate flag a focus
     * request.
     */
    public static BoothMapFragment newInstanceForBooth(String boothId) {
        BoothMapFragment fragment = new BoothMapFragment();
        Bundle args = new Bundle();
        args.putString("booth_id_to_focus", boothId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.maps_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Enables the options menu so that onCreateOptionsMenu adds the maps menu with the
        // exhibitor search item.
        setHasOptionsMenu(true);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        boothInfoContainer = (RelativeLayout) view.findViewById(R.id.booth_info_container);
        UiUtils.enableLayoutTransitions(boothInfoContainer);
        boothHeader = (LocationFocusView) view.findViewById(R.id.maps_booth_header);
        wayfindingToButton = (Button) view.findViewById(R.id.maps_booth_header_wayfinding_to);
        wayfindingFromButton = (Button) view.findViewById(R.id.maps_booth_header_wayfinding_from);
        swapButton = (ImageButton) view.findViewById(R.id.maps_booth_header_wayfinding_swap);
        startIcon = (ImageView) view.findViewById(R.id.maps_booth_header_wayfinding_start);
        endIcon = (ImageView) view.findViewById(R.id.maps_booth_header_wayfinding_end);
        slidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        slidingPanel.setPanelSlideListener(this);
        // The panel overlays the map and ignores touch drags, so only code (the direction button,
        // back press, map touch, long press) changes its state.
        slidingPanel.setOverlayed(true);
        slidingPanel.setEnableDragViewTouchEvents(false);
        slidingPanel.setTouchEnabled(false);
        slidingPanel.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.maps_booth_panel_header_height));
        slidingPanel.setDragView(boothHeader);
        slidingPanel.setCoveredFadeColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        // With no level id, the map container shows only the "no maps" text, and the method
        // returns before the map fragment and click listeners are added; onMapReady then never
        // runs, so clusterManager stays null.
        if (org.apache.commons.lang3.StringUtils.isBlank(getLevelId())) {
            ViewGroup mapContainer = view.findViewById(R.id.map_container);
            mapContainer.removeAllViews();
            TextView errorView = new TextView(getContext());
            errorView.setText(R.string.no_maps);
            mapContainer.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return view;
        }

        // The map fragment calls onMapReady on this fragment once the map exists; everything that
        // needs the map starts there.
        MapReadyFragment mapReadyFragment = new MapReadyFragment();
        mapReadyFragment.setListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.map_container, mapReadyFragment, "MapFragment");
        transaction.commit();


        // The direction button toggles the panel, and the from/to buttons open pickers. A touch on
        // the map, reported by the touchable wrapper, collapses the panel only while a booth is
        // focused.
        boothHeader.setOnDirectionClickListener(v -> onDirectionClick(v));
        wayfindingFromButton.setOnClickListener(v -> onPickFromBooth(v));
        wayfindingToButton.setOnClickListener(v -> onPickToBooth(v));
        swapButton.setOnClickListener(v -> swapBooths(v));

        ((TouchableWrapper) view.findViewById(R.id.maps_container_touchable_wrapper)).setMapTouchCallback(() -> BoothMapFragment.this.onMapTouched());

        return view;
    }

    /**
     * expandPanel and collapsePanel also switch the button's label, so the label always names the
     * action that the next tap will take.
     */
    private void onDirectionClick(View v) {
        if (isPanelExpanded()) {
            collapsePanel();
        } else {
            expandPanel();
        }
    }

    /**
     * Opens the picker for a start booth, passing the current end booth; the pick comes back in
     * onActivityResult with request code 1. Does nothing when no end booth is set.
     */
    private void onPickFromBooth(View v) {
        if(toBooth != null) {
            startActivityForResult(MapsExhibitorListFragmentActivity.createPickerIntent(context, toBooth), 1);
        }
    }

    /**
     * Same as the from picker but for the end booth, passing the current start booth; the result
     * arrives with request code 2.
     */
    private void onPickToBooth(View v) {
        if(fromBooth != null) {
            startActivityForResult(MapsExhibitorListFragmentActivity.createPickerIntent(context, fromBooth), 2);
        }
    }

    /**
     * Swaps the endpoints, plays the rotation that matches the current orientation, and redraws
     * both buttons from the swapped fields.
     */
    private void swapBooths(View v) {
        MapBooth tempFrom = fromBooth;
        fromBooth = toBooth;
        toBooth = tempFrom;

        if(swapped) {
            swapButton.startAnimation(UiUtils.createRotateUpAnimation());
        } else {
            swapButton.startAnimation(UiUtils.createRotateDownAnimation());
        }

        swapped = !swapped;

        updateWayfindingButtons();
    }

    private void onMapTouched() {
        if(focusedBooth != null) {
            collapsePanel();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Extends the cluster manager so that, after its own idle handling, the camera is adjusted
        // by the base fragment's adjustCamera.
        clusterManager = new BoothClusterManager(context, map) {
            @Override
            public void onCameraIdle() {
                super.onCameraIdle();
                adjustCamera();
            }
        };

        // Registers the cluster manager as the map's camera, marker and info-window listener so
        // that the item, cluster and info-window listeners set below receive those events.
        map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) clusterManager);
        map.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) clusterManager);

        BoothClusterRenderer clusterRenderer = new BoothClusterRenderer(context, map, clusterManager);
        clusterManager.setRenderer(clusterRenderer);
        clusterManager.setOnClusterItemClickListener((ClusterManager.OnClusterItemClickListener<MapBooth>) booth -> onBoothClick(booth));
        clusterManager.setOnClusterClickListener((ClusterManager.OnClusterClickListener<MapBooth>) cluster -> onClusterClick(cluster));
        clusterManager.setOnClusterItemInfoWindowClickListener(booth -> showBooth(booth));

        map.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) clusterManager);
        map.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) clusterManager);
        map.setOnMapLongClickListener((GoogleMap.OnMapLongClickListener) latLng -> onMapLongClick(latLng));

        // With no configured levels, the method stops here, so no title is set and no booths are
        // loaded.
        final ArrayList<Level> levels = (ArrayList<Level>) AppConfig.getLevels(context);
        if(levels == null) {
            return;
        }

        // With several levels, the title is cleared and a level spinner goes into the toolbar;
        // with one level, the plain map title is shown and no spinner exists.
        if (levels.size() > 1) {
            setTitleText("");
            // The closed spinner and its dropdown rows both show the level name in the action bar
            // title colour; new dropdown rows get the brand-coloured background from
            // createDropdownView.
            levelAdapter = new ArrayAdapter<Level>(context, R.layout.custom_simple_spinner_item, levels) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = convertView;
                    if (row == null) {
                        LayoutInflater layoutInflater = LayoutInflater.from(context);
                        row = layoutInflater.inflate(R.layout.custom_simple_spinner_item, null);
                    }

                    TextView txtView = row.findViewById(android.R.id.text1);
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.action_bar_title_text_color));
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.action_bar_title_text_color));

                    Level listItem = getItem(position);
                    txtView.setText(listItem.getName());
                    return row;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View row = convertView;
                    if (row == null) {
                        row = createDropdownView();
                    }

                    TextView txtView = row.findViewById(android.R.id.text1);
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.action_bar_title_text_color));
                    Level listItem = getItem(position);
                    txtView.setText(listItem.getName());
                    return row;
                }
            };

            levelAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_item);
            setupToolbarSpinner();
        } else {
            setTitleResource(R.string.map);
        }

        // Starts either the focus lookup or the first level's booth load, depending on the pending
        // request and the level count.
        loadLevelsForBooths(levels);
    }

    /**
     * Returns true so the cluster manager treats the tap as handled after the booth is shown.
     */
    private boolean onBoothClick(MapBooth booth) {
        showBooth(booth);
        return true;
    }

    /**
     * Zooms in one step, centred on the cluster: at zoom 15 the camera animates to 16 over the
     * fast animation duration.
     */
    private boolean onClusterClick(Cluster cluster) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), map.getCameraPosition().zoom + 1), getResources().getInteger(R.integer.v3_animation_duration_fast), null);
        return true;
    }

    /**
     * A long press while the panel is expanded only collapses it; otherwise it clears the
     * selection and hides the panel.
     */
    private void onMapLongClick(LatLng latLng) {
        if(!isPanelExpanded()) {
            clearSelection();
        } else {
            collapsePanel();
        }
    }

    /**
     * Request 1 carries a start booth and request 2 an end booth. When that endpoint was still
     * null, as just after showBooth, wayfinding starts at once with the other endpoint; otherwise
     * the pick only replaces that endpoint and redraws the buttons.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data.hasExtra("selectedBoothKey")) {
                    MapBooth booth = (MapBooth) data.getSerializableExtra("selectedBoothKey");
                    if(fromBooth == null) {
                        startWayfinding(booth, toBooth);
                    } else {
                        fromBooth = booth;
                        updateWayfindingButtons();
                    }
                }
            }       else if (requestCode == 2) {
                if (data.hasExtra("selectedBoothKey")) {
                    MapBooth booth = (MapBooth) data.getSerializableExtra("selectedBoothKey");
                    if(toBooth == null) {
                        startWayfinding(fromBooth, booth);
                    }   else {
                        toBooth = booth;
                        updateWayfindingButtons();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("ARGS")) {
            argsString = getArguments().getString("ARGS");
            hasBoothFocusRequest = org.apache.commons.lang3.StringUtils.isNotBlank(argsString);
        }
        if (getArguments() != null && getArguments().containsKey("booth_id_to_focus")) {
            boothIdToFocus = getArguments().getString("booth_id_to_focus");
            hasBoothFocusRequest = hasBoothFocusRequest || org.apache.commons.lang3.StringUtils.isNotBlank(boothIdToFocus);
        }

        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left);

        slideInAnimation.setDuration(200);
        slideOutAnimation.setDuration(200);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks ApiFacade to load locations once the host activity exists.
        loadBoothData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.maps_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item records a metric before opening the exhibitor list; other items go to
        // the superclass.
        if (item.getItemId() == R.id.menu_maps_exhibitor_list) {
            trackSearchClick();
            startActivity(MapsExhibitorListFragmentActivity.createIntent(this.context));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // A collapsed panel is dragged by its header again.
        slidingPanel.setDragView(boothHeader);
    }

    @Override
    public void onPanelExpanded(View panel) {
        // An expanded panel also keeps the header as its drag handle.
        slidingPanel.setDragView(boothHeader);
    }

    /**
     * Once anchored, the camera fits the booth between its two anchors with 10 px padding, and the
     * info area becomes the drag handle.
     */
    @Override
    public void onPanelAnchored(View panel) {
        if (focusedBooth != null) {
            moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(focusedBooth.getRightAnchor(), focusedBooth.getLeftAnchor()), 10));
        }
        slidingPanel.setDragView(boothInfoContainer);
    }

    @Override
    public void onPanelHidden(View panel) {
        // Hiding the panel also removes the focused booth's outline, so clearSelection leaves no
        // outline behind.
        if(selectedMarker != null) {
            selectedMarker.remove();
        }
    }

    /**
     * Loader 1404 is honoured only while a focus request is pending. It reads just the booth's
     * level id, by item when argsString is set and by booth id otherwise. Every other call loads
     * the booths of "level_number", which defaults to "0" when args is null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 1404 && hasBoothFocusRequest) {
            if (org.apache.commons.lang3.StringUtils.isNotBlank(argsString)) {
                return new CursorLoader(context, BoothTable.itemUri(argsString), BoothQueryColumns.LEVEL_ID_PROJECTION, null, null, null);
            } else {
                return new CursorLoader(context, BoothTable.byIdUri(boothIdToFocus), BoothQueryColumns.LEVEL_ID_PROJECTION, null, null, null);
            }
        } else {
            String levelNumber = "0";
            if (args != null) {
                levelNumber = args.getString("level_number");
            }
            return new CursorLoader(context, BoothTable.levelUri(levelNumber), MapBooth.BoothColumns.PROJECTION, null, null, null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results that arrive after the fragment is no longer alive are dropped.
        if (!UiUtils.isFragmentAlive(this)) return;

        if (cursor != null) {
            Map<String, MapBooth> boothMap;
            if (loader.getId() == 1404) {
                // The focus query has one column, so column 0 holds the level id; selecting that
                // level in the spinner is what then starts its booth load.
                if (cursor.moveToFirst()) {
                    final String levelId = cursor.getString(0);
                    if (levelId != null && isAdded()) {
                        try {
                            uiHandler.post(() -> selectLevel(levelId));
                        } catch (NumberFormatException ex) {
                            Logger.error(Logger.TAG, ex.getMessage(), ex);
                            Toast.makeText(context, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                // A level load removes the old outline and every marker, then rebuilds them from
                // the cursor.
                if(selectedMarker != null) {
                    selectedMarker.remove();
                }
                clusterManager.clearItems();

                boothMap = new HashMap<>();
                collectBooths(cursor, boothMap);

                // Booths with an empty name stay in boothMap, where they can still be found by id,
                // but get no marker.
                for (MapBooth booth : boothMap.values()) {
                    if (!booth.boothName.isEmpty()) {
                        clusterManager.addItem(booth);
                    }
                }

                clusterManager.cluster();

                // A focused booth is shown again so its outline is redrawn. Otherwise a pending
                // request focuses its booth only when that id is among this level's booths.
                if(focusedBooth != null) {
                    showBooth(focusedBooth);
                } else if (hasBoothFocusRequest && org.apache.commons.lang3.StringUtils.isNotBlank(boothIdToFocus)) {
                    if (boothMap.get(boothIdToFocus) != null && isAdded()) {
                        uiHandler.post(() -> focusBoothFromMap(boothMap));
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Uses the level's display order as the spinner position; a toast is shown when the level is
     * unknown or when there is no spinner, as with a single level.
     */
    private void selectLevel(String levelId) {
        Level level = findLevel(levelId);
        if (level != null) {
            if (levelSpinner != null) {
                levelSpinner.setSelection(level.getDisplayOrder());
                return;
            }
        }
        Toast.makeText(getActivity(), R.string.level_does_not_exist, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the request after showing the booth, so later level loads do not refocus it.
     */
    private void focusBoothFromMap(Map<String, MapBooth> boothMap) {
        showBooth(boothMap.get(boothIdToFocus));
        hasBoothFocusRequest = false;
    }

    /**
     * Clears the selection, restarts the booth loader for the chosen level, shows that level and
     * resets the camera to the initial position.
     */
    private void onLevelSelected(int id) {
        clearSelection();

        Level level = levelAdapter.getItem(id);
        Bundle args = new Bundle();
        args.putString("level_number", level.getId());

        startLevelsLoader(args);
        showLevel(level.getId());

        moveCamera(CameraUpdateFactory.newCameraPosition(getInitialCamera()));
    }

    @Override
    public boolean handleBackPress(int eventSource) {
        if (slidingPanel != null && isPanelExpanded()) {
            collapsePanel();
            return true;
        } else {
            return super.handleBackPress(eventSource);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof TabFragmentActivity) {
            setHeaderVisible(true);
        } else {
            ((MainTabActivity) getActivity()).resetToolbar();
        }

        selectedLevel = null;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (levelSpinner != null) {
            selectedLevel = (Level) levelSpinner.getSelectedItem();
            MainTabActivity activity = (MainTabActivity) getActivity();
            if (!(activity instanceof TabFragmentActivity)) {
                activity.resetToolbar();
            }
        }
    }

    @Override
    public String getScreenName() {
        return "map";
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    /**
     * After its own idle handling, reports the camera zoom to an optional listener, passing the
     * map's maximum zoom level as the second argument.
     */
    static class BoothClusterManager extends ClusterManager<MapBooth> {
        private final GoogleMap map;
        private CameraIdleListener levelListener;

        BoothClusterManager(Context context, GoogleMap googleMap) {
            super(context, googleMap);
            map = googleMap;
        }

        @Override
        public void onCameraIdle() {
            super.onCameraIdle();
            if (levelListener != null) {
                CameraPosition cameraPosition = map.getCameraPosition();
                levelListener.onCameraChanged(cameraPosition.zoom, map.getMaxZoomLevel());
            }
        }

        void setCameraIdleListener(CameraIdleListener listener) {
            this.levelListener = listener;
        }

        interface CameraIdleListener {
            void onCameraChanged(float zoom, float pitch);
        }
    }

    /**
     * With a focus request and several levels, the focus loader runs first to find the right
     * level. Otherwise the first configured level's booths load directly, but only when the map
     * exists; with one level, a focus by booth id is then handled in onLoadFinished.
     */
    private void loadLevelsForBooths(ArrayList<Level> levels) {
        if (hasBoothFocusRequest && levels.size() > 1) {
            LoaderManager.getInstance(this).restartLoader(1404, null, this);
        } else {
            if (map != null) {
                Bundle args = new Bundle();
                args.putString("level_number", getDefaultLevelNumber());
                startLevelsLoader(args);
            }
        }
    }

    /**
     * Single-column projection for the focus loader; onLoadFinished reads it as column 0.
     */
    private interface BoothQueryColumns {
        String[] LEVEL_ID_PROJECTION = {
                "booth.level_id"
        };
    }

    /**
     * Turns each row into a MapBooth and merges rows that share a booth id into the first one, so
     * three rows for booth "A" yield one entry. When several booths match argsString, the last
     * match sets boothIdToFocus.
     */
    private void collectBooths(Cursor cursor, Map<String, MapBooth> boothMap) {
        if (cursor.moveToFirst()) {
            do {
                MapBooth booth = new MapBooth(cursor, projection);
                // Focus the booth whose first item matches the ARGS item id.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(argsString) && booth.hasEntries() && org.apache.commons.lang3.StringUtils.equalsIgnoreCase(booth.items.get(0).title, argsString)) {
                    boothIdToFocus = booth.boothId;
                }
                if (boothMap.containsKey(booth.boothId)) {
                    boothMap.get(booth.boothId).mergeFrom(booth);
                } else {
                    boothMap.put(booth.boothId, booth);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Inflates the spinner into the toolbar and binds the level adapter. A saved level is restored
     * to its index; because selectedLevel is non-null at that moment, the listener skips
     * reloading. Without a toolbar no spinner is created.
     */
    private void setupToolbarSpinner() {
        Toolbar toolbar = ((MainTabActivity) getActivity()).getToolbar();
        if (toolbar != null) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.toolbar_spinner, toolbar, true);
            levelSpinner = (Spinner) v.findViewById(R.id.spinner);
            levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (selectedLevel == null) {
                        onLevelSelected(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            levelSpinner.setAdapter(levelAdapter);

            if (selectedLevel != null) {
                int selectedLevelIndex = AppConfig.getLevels(getActivity()).indexOf(selectedLevel);
                levelSpinner.setSelection(selectedLevelIndex, true);
            }

            setScrollingEnabled(false);
        }
    }

    /**
     * Replaces the outline, updates the header, resets wayfinding so the shown booth is the end,
     * opens the panel collapsed unless it is already expanded, and moves the camera to the booth
     * at the map's maximum zoom.
     */
    private void showBooth(MapBooth booth) {
        if (selectedMarker != null) {
            selectedMarker.remove();
        }
        selectedMarker = map.addPolygon(booth.createPolygon(UiUtils.getActionBarColor(context), projection));
        Level level = findLevel(booth.levelId);

        // When another booth's details are already visible, the header slides out, receives the
        // new data at the end of that animation, then slides in; otherwise the data is set at
        // once. In both cases the data is set only when the booth's level is found.
        if(boothInfoContainer.getVisibility() == View.VISIBLE && booth != focusedBooth) {
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(level != null) {
                        boothHeader.setData(booth);
                    }
                    boothHeader.startAnimation(slideInAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            boothHeader.startAnimation(slideOutAnimation);
        } else if(level != null) {
            boothHeader.setData(booth);
        }

        boothInfoContainer.setVisibility(View.VISIBLE);
        focusedBooth = booth;

        fromBooth = null;
        toBooth = booth;
        updateWayfindingButtons();

        if(!isPanelExpanded()) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(booth.getPosition(), this.map.getMaxZoomLevel())));
    }

    /**
     * Hiding the panel triggers onPanelHidden, which removes the outline.
     */
    private void clearSelection() {
        focusedBooth = null;
        selectedLevel = null;
        hidePanel();
    }

    /**
     * The row background uses the brand colour, falling back to the action bar background colour
     * when that cannot be parsed.
     */
    private View createDropdownView() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.main_navigation_list_item, null);

        LinearLayout linearLayout = view.findViewById(R.id.dropdown_linearLayout);
        String brandColor = AppConfig.getBrandColor(this.context);
        int defaultColor = R.color.action_bar_background;
        int color = UiUtils.parseColorOrFallback(brandColor, defaultColor, this.context);
        Drawable background = UiUtils.createStateDrawable(UiUtils.getTranslucentBrandColor((Context) this.getActivity()), color);
        linearLayout.setBackground(background);
        return view;
    }

    /**
     * Restarting loader 1401 drops the previous level's results before loading the new level.
     */
    private void startLevelsLoader(Bundle args) {
        LoaderManager.getInstance(this).restartLoader(1401, args, this);
    }

    /**
     * The first configured level's id, or "0" when there are no levels.
     */
    private String getDefaultLevelNumber() {
        List<Level> levels = AppConfig.getLevels(context);
        if (levels != null && !levels.isEmpty()) {
            return levels.get(0).getId();
        }

        return "0";
    }

    private void trackSearchClick() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("enterMapSearchTextField")
                .withProperty("View", getScreenName())
                .send();
    }

    /**
     * An unset endpoint shows its placeholder text in grey with the inactive icon; a set one shows
     * the booth name in dark text with the active icon.
     */
    private void updateWayfindingButtons() {
        if(fromBooth == null) {
            wayfindingFromButton.setText(getString(R.string.maps_wayfinding_from));
            wayfindingFromButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text_color));
            startIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.start));
        } else {
            wayfindingFromButton.setText(fromBooth.boothName);
            wayfindingFromButton.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text_color));
            startIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.start_on));

        }

        if(toBooth == null) {
            wayfindingToButton.setText(getString(R.string.maps_wayfinding_to));
            wayfindingToButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text_color));
            endIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.end_off));
        } else {
            wayfindingToButton.setText(toBooth.boothName);
            wayfindingToButton.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text_color));
            endIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.end));
        }
    }

    /**
     * Does nothing unless both booths are set; the route opens on the start booth's level.
     */
    private void startWayfinding(MapBooth booth1, MapBooth booth2) {
        if(booth1 != null && booth2 != null) {
            startActivity(WayfindingMapFragmentActivity.createIntent(context, booth1, booth2, booth1.levelId));
        }
    }

    /**
     * Only EXPANDED counts; collapsed, anchored and hidden panels all return false.
     */
    private boolean isPanelExpanded() {
        return slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    /**
     * The label changes to "close" only here; collapsePanel and hidePanel restore the directions
     * label.
     */
    private void expandPanel() {
        boothHeader.setDirectionButtonText(getString(R.string.maps_directions_close));
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private void collapsePanel() {
        boothHeader.setDirectionButtonText(getString(R.string.maps_directions));
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    private void hidePanel() {
        boothHeader.setDirectionButtonText(getString(R.string.maps_directions));
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    private void loadBoothData() { ApiFacade.loadLocations(); }

}

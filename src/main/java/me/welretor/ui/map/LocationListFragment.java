/*
 * Lists searchable map booths grouped under text headers and lets the user pick one. A cursor
 * loader reads the booth table ordered by level_id. When the load finishes, a BoothGrouper built
 * from that cursor and the saved map levels supplies the groups, and showLocations flattens them
 * into the list shared with LocationSearchAdapter. Each search text change goes to the adapter
 * first, to switch its display mode, and then re-filters through the same grouper. When the
 * arguments carry a booth to exclude, the list shows booths related to it, and a pick is returned
 * to the calling activity instead of opening the map.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.welretor.AppPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.DatabaseContracts;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Level;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.util.UiUtils;

public class LocationListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, LocationSearchAdapter.OnLocationSelectedListener {
    private RecyclerView recyclerView;
    private LocationSearchAdapter adapter;
    /**
     * Shared by reference with the adapter; showLocations clears and refills it in place, so it
     * must stay the same list object the adapter was built with.
     */
    private List<Object> listItems = new ArrayList<>();
    private List<Level> booths;
    /**
     * Null until the first load finishes; filterLocations checks for that before filtering.
     */
    private BoothGrouper grouper;
    /**
     * Set in onAttach, which runs before onCreateView and onCreateLoader use it.
     */
    private Context context;
    private TextView emptyView;

    /**
     * Both fields are filled in onActivityCreated only when the arguments hold a booth; otherwise
     * they stay null, and a null boothName makes updateQueryHint show the search-everything hint.
     */
    private MapBooth excludedBooth;
    private String boothName;

    /**
     * @return New <code>LocationListFragment</code> which will display all booths that can be
     *          searched.
     */
    public static LocationListFragment newInstance() {
        return new LocationListFragment();
    }

    /**
     * Creates a <code>LocationListFragment</code> with a booth that should be excluded from the list of locations.
     * @param booth Booth to exclude
     * @return New <code>LocationListFragment</code> which will display all booths that can be
     *          searched, minus the specified booth to be excluded.
     */
    public static LocationListFragment newInstanceExcluding(MapBooth booth) {
        LocationListFragment frag = new LocationListFragment();
        Bundle args = new Bundle();
        // The booth is stored under the same key that hasExcludedBooth and onActivityCreated read,
        // so this key is what switches the fragment into excluding mode.
        args.putSerializable("excludedBoothIdKey", booth);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onLocationSelected(MapBooth location) {
        // In excluding mode the chosen booth goes back to the activity that started this screen,
        // as an extra under selectedBoothKey with RESULT_OK. Otherwise the map is opened focused
        // on the booth's id, with CLEAR_TOP so that a map activity already in the task is brought
        // forward with everything above it closed.
        if(hasExcludedBooth()) {
            Intent i = new Intent(getActivity(), MapsActivity.class);
            i.putExtra("selectedBoothKey", location);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
        else {
            Intent i = MapsActivity.createFocusIntent(getActivity(), location.boothId);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();
        }
    }

    @Override
    public void closeSearch() {
        searchView.setInputVisible(false);
        UiUtils.hideKeyboard((View) searchView);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Map levels are read here because the grouper built in onLoadFinished takes them together
        // with the cursor.
        booths = AppPreferences.getMapLevels(context);
        View v = inflater.inflate(R.layout.maps_location_list_layout, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.map_location_list_recycler_view);
        adapter = new LocationSearchAdapter(listItems, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        emptyView = (TextView) v.findViewById(R.id.map_location_empty);

        // Needed for onCreateOptionsMenu to be called, which is where the search view gets its
        // hint and is expanded.
        setHasOptionsMenu(true);
        setSearchEnabled(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        updateQueryHint();
        // The search view is expanded straight away and scrolling is turned off, so the screen
        // opens ready for typing.
        if(searchView != null) {
            searchView.setExpanded(true, true);
            setScrollingEnabled(false);
        }
    }

    @Override
    public boolean handleBackPress(int keyCode) {
        // Back is consumed only while the search field holds non-blank text, and then it hides the
        // input and keyboard. With a blank field it returns false so the caller handles the press.
        if (searchView != null && org.apache.commons.lang3.StringUtils.isNotBlank(searchView.getText())) {
            closeSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onSearchTextChanged(String text) {
        // The adapter's display mode has to change before filterLocations calls showLocations,
        // because that call's notifyDataSetChanged is what rebinds rows with the new mode.
        adapter.setSearchText(text);
        filterLocations(text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The excluded booth and its name are read here, before the loader restarts, so
        // onLoadFinished and later filtering can rely on them.
        if (hasExcludedBooth()) {
            excludedBooth = (MapBooth) getArguments().getSerializable("excludedBoothIdKey");
            boothName = excludedBooth.getLocationName();

            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setTitle(boothName);
        }

        // restartLoader drops any earlier load under this id, so the booth table is queried again
        // each time the activity is created.
        LoaderManager.getInstance(this).restartLoader(1402, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries every booth with the MapBooth projection, sorted by level_id; no selection is
        // applied, so any exclusion is left to the grouper.
        return new CursorLoader(context, DatabaseContracts.BoothTable.allUri(),
                MapBooth.BoothColumns.PROJECTION, null, null, "level_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A new grouper is made for every delivered cursor, so later searches use the latest data.
        // In excluding mode the groups shown come from getRelatedBooths with an empty search text,
        // not from readGroups.
        grouper = new BoothGrouper(cursor, booths);
        Map<String, List<MapBooth>> locations = grouper.readGroups();

        if (hasExcludedBooth()){
            locations = grouper.getRelatedBooths("", boothName, excludedBooth);
            showLocations(locations);
        }
        else {
            showLocations(locations);
        }

        trackSearch(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Flattens the groups into one list in the map's iteration order, where each key becomes a
     * header string followed by its booths. For example {"Level 1": [A, B], "Level 2": [C]} gives
     * ["Level 1", A, B, "Level 2", C]. An empty map shows the empty view and hides the list.
     */
    private void showLocations(Map<String, List<MapBooth>> locations) {
        listItems.clear();

        if (locations.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        for (Map.Entry<String, List<MapBooth>> entry : locations.entrySet()) {
            listItems.add(entry.getKey());
            listItems.addAll(entry.getValue());
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void filterLocations(String searchText) {
        // Before the first load finishes, grouper is null, so typing then changes only the
        // adapter's mode and the list stays as it is.
        if (grouper != null) {
            Map<String, List<MapBooth>> groups = hasExcludedBooth() ? grouper.getRelatedBooths(searchText, boothName, excludedBooth) : grouper.searchBooths(searchText);
            showLocations(groups);
        }
    }

    /**
     * Updates the search query text hint, naming the excluded booth when there is one so that
     * the user is aware of their search context
     */
    private void updateQueryHint() {
        if(boothName != null && searchView != null) {
            searchView.setQueryHint(getString(R.string.searching_on, boothName));
        }else if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search_all_location));
        }
    }

    /**
     * @return True if an arguments bundle was passed with a <code>MapBooth</code> that needs to be
     *          excluded from the search results, false otherwise.
     */
    private boolean hasExcludedBooth() {
        return getArguments() != null
                && getArguments().getSerializable("excludedBoothIdKey") != null;
    }

    /**
     * Sends the map search analytics event for the loaded locations
     * @param locCursor Cursor containing location items loaded from the database
     */
    private void trackSearch(Cursor locCursor) {
        // When createSearchAnalytics gives null, nothing is sent; otherwise the event is tagged
        // with View set to map before sending.
        MetricBuilder mb = createSearchAnalytics(locCursor, searchView,"submitMapSearch");
        if (mb != null) {
            mb.withProperty("View", (Object) "map");
            mb.send();
        }
    }
}

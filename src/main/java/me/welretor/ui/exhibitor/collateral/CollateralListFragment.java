/*
 * Lists one exhibitor's collateral through a loader and reports the loaded entries to analytics
 * once. onCreate reads the "itemId" and "exhibitorUID" arguments set by newInstance and builds the
 * CollateralDao for the item. onActivityCreated then installs the adapter and starts loader 0,
 * whose query comes from that dao. Each finished load is passed to the adapter and then to
 * trackCollateralViews, and a reset passes null to the adapter. Rows are CollateralItemRow
 * instances bound with the view name "list".
 */
package me.welretor.ui.exhibitor.collateral;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.tables.CollateralTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseListFragment;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * A fragment that shows a list of collateral for an exhibitor and allows it to be downloaded
 */
public class CollateralListFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<com.e.a.a.c_2<CollateralTable>> {

    /**
     * Set in onAttach, which runs before onCreate, so readArguments and onCreateLoader can use it.
     */
    private Context context;
    private com.e.a.d.a_2<CollateralTable> adapter;

    public static CollateralListFragment newInstance(String itemId, String exhibitorId) {
        CollateralListFragment collateralListFragment = new CollateralListFragment();

        Bundle arguments = new Bundle();
        arguments.putString("itemId", itemId);
        arguments.putString("exhibitorUID", exhibitorId);
        collateralListFragment.setArguments(arguments);

        return collateralListFragment;
    }

    private String itemId;
    private String exhibitorUid;

    private CollateralDao collateralDao;

    private boolean loaded = false;

    @Override
    public Loader<com.e.a.a.c_2<CollateralTable>> onCreateLoader(int id, Bundle args) {
        // The dao query is given CollateralTable.CONTENT_URI through its a method and is then
        // returned as the loader itself.
        final com.e.a.c.a_2<CollateralTable> query = collateralDao.getCollateralsLiveQuery(itemId, context);
        query.a(CollateralTable.CONTENT_URI);
        return query;
    }

    @Override
    public void onLoadFinished(Loader<com.e.a.a.c_2<CollateralTable>> loader, com.e.a.a.c_2<CollateralTable> data) {
        adapter.a(data);
        trackCollateralViews(data);
    }

    @Override
    public void onLoaderReset(Loader<com.e.a.a.c_2<CollateralTable>> loader) {
        adapter.a(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleFromResource(R.string.collateral);
        readArguments();
        // Built after readArguments so the dao receives the item id read there.
        collateralDao = new CollateralDao(itemId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must follow onCreate, because the adapter and the loader rely on itemId, exhibitorUid
        // and collateralDao set there. initLoader reuses an existing loader with id 0 rather than
        // creating a new one.
        adapter = new CollateralAdapter(context, itemId, exhibitorUid);
        setListAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private void readArguments() {
        // Both keys must be present, but only the exhibitor uid is checked for blankness. Either
        // failure shows an error toast and finishes the activity.
        if (getArguments() != null && getArguments().containsKey("exhibitorUID") && getArguments().containsKey("itemId")) {
            this.itemId = getArguments().getString("itemId");
            this.exhibitorUid = getArguments().getString("exhibitorUID");
            if (StringUtils.isBlank(exhibitorUid)) {
                // No exhibitor id, finish.
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else {
            // No exhibitor id, finish.
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    private void trackCollateralViews(com.e.a.a.c_2<CollateralTable> collateralCursor){
        // A null result returns before loaded is set, so a later non-null result can still be
        // tracked. After the first non-null result, reloads send nothing.
        if (loaded || collateralCursor == null) {
            return;
        }
        loaded = true;
        List<ScreenTypeResolver.ContentEntry> items = new ArrayList<>();
        try {
            // One CollateralTable is reused for every row. populateFrom overwrites it, and its
            // current values go into a new ContentEntry each time.
            CollateralTable collateralTable = new CollateralTable();
            while (collateralCursor.moveToNext()) {
                collateralTable.populateFrom(collateralCursor);
                items.add(new ScreenTypeResolver.ContentEntry(collateralTable.getName(),
                        collateralTable.getFile(),
                        collateralTable.getPreviewImageUrl(),
                        collateralTable.getCollateralId()));
            }
        } catch (Exception e) {
            Logger.logError(Logger.TAG, e.getMessage(), e);
            return;
        }
        MetricBuilder metrics = MetricBuilder.create();
        metrics.withMetricType("view")
               .withIdentifier("list");

        // When there were no rows, the builder is discarded and no metric is sent.
        if (items.size() > 0) {
            metrics.withProperty("Collateral", items);
            metrics.send();
        }
    }

    private static class CollateralAdapter extends com.e.a.d.a_2<CollateralTable> {

        private Context context;
        private String itemId;
        private String exhibitorUid;

        public CollateralAdapter(Context context, String itemId, String exhibitorUid) {
            super(new CollateralTable());
            this.context = context;
            this.itemId = itemId;
            this.exhibitorUid = exhibitorUid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Reuses convertView when one is given and creates a CollateralItemRow otherwise.
            // Binding a reused row replaces its collateral, ids and click listener.
            if (rowView == null) {
                rowView = new CollateralItemRow(context);
            }
            CollateralTable collateral = this.a(position);
            CollateralItemRow card = (CollateralItemRow) rowView;
            // "list" is the View value reported by this row's metrics, which separates them from
            // the same rows shown inside the card.
            card.bind(collateral, itemId, exhibitorUid, "list");
            return rowView;
        }
    }
}

/*
 * Shows a grid of badges for one user, with earned badges first and enabled and the rest after and
 * disabled. onCreateView picks the user id, shows the loading view and asks ApiFacade for the
 * user's earned badges. On success the earned list is kept and the cursor loader over the badges
 * table is restarted. onLoadFinished then merges the table rows with that list and rebuilds the
 * adapter. The grid's empty view is switched from the spinner to the empty message once loading
 * ends or the request fails, and tapping a cell opens a detail activity for that badge.
 */
package me.welretor.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.db.provider.BadgesTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Badge;
import me.welretor.ui.itemlists.ListQueries.BadgeColumns;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.views.BadgeAdapter;

/**
 * Displays all badges for a user.
 */
public class BadgesFragment extends BaseFragment implements  androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Taken from the "USER_ID" argument; when that is null, onCreateView falls back to the stored
     * user id from AppPreferences.
     */
    private String userId = null;
    private BadgeAdapter adapter;
    /**
     * Captured in onCreate and reused as the context for preferences, the request listener, the
     * adapter and the detail intent.
     */
    private androidx.fragment.app.FragmentActivity activity;
    /**
     * Rebuilt on each loader delivery from the earned badges plus the loader rows, so it holds
     * earned badges first and the remaining ones after.
     */
    private List<Badge> badges;
    /**
     * Earned badges as returned by the last successful badge request.
     */
    private List<Badge> earnedBadges;
    
    private GridView gridView;
    private View loadingView;
    private View emptyView;

    /**
     * The values are read back from the arguments in onCreate, and getDefaultTitle reads the same
     * bundle for an optional "TITLE".
     */
    public static BadgesFragment newInstance(String id, boolean showLocked) {
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", id);
        bundle.putBoolean("SHOW_LOCKED", showLocked);
        BadgesFragment fragment = new BadgesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Requires arguments to be set, as newInstance does; with a bare constructor
        // getArguments() is null and this line throws.
        userId = getArguments().getString("USER_ID");
        activity = getActivity();
    }

    private String getDefaultTitle() {
        Bundle args = getArguments();
        String defaultTitle = getResources().getString(R.string.achievements);
        // Uses the "TITLE" argument when present, otherwise the achievements string, which is also
        // used when there is no bundle at all.
        return args != null ? args.getString("TITLE", defaultTitle) : defaultTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleText(getDefaultTitle());
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.badges, container, false);
        gridView = (GridView) rootView.findViewById(R.id.badges_gridview);
        gridView.setOnItemClickListener(this::onBadgeClicked);
        
        if(userId == null) userId = AppPreferences.getUserId(activity);
        
        emptyView = rootView.findViewById(R.id.empty_badges_view);
        loadingView = rootView.findViewById(R.id.loading_progressBar);

        emptyView.setVisibility(View.GONE);
        // The spinner becomes the grid's empty view below, so it shows while the grid has no
        // adapter or no items.
        loadingView.setVisibility(View.VISIBLE);
        
        // The request is asynchronous: the grid stays on the spinner until handleSuccess restarts
        // the loader or handleError swaps in the empty view.
        loadBadges(userId);
        
        gridView.setEmptyView(loadingView);
        
        return rootView;
    }

    private void onBadgeClicked(final AdapterView parent, final View item, final int pos, final long id) {
        // The adapter wraps the merged list built in onLoadFinished, so pos indexes earned badges
        // first, then the rest.
        final Badge badge = (Badge) adapter.getItem(pos);
        openBadgeDetail(badge);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every row of the badges table, with no selection and no sort order; the columns
        // come from BadgeColumns.
        return new androidx.loader.content.CursorLoader(getActivity(),
                BadgesTable.CONTENT_URI,
                BadgeColumns.badgeColumns,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cL,Cursor cursor) {
        // The loader can deliver after the fragment has been detached, when its views and
        // resources must not be touched.
        if (isAdded()) {
            if (cursor != null) {
                // Starting from a copy of the earned list puts earned badges ahead of the rest in
                // the final list.
                badges = new ArrayList<>(earnedBadges);
                List<Badge> serverBadges = new ArrayList<>();
                // A cursor that was delivered before may already be past its start, so it is
                // rewound to before the first row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    serverBadges.add(new Badge(cursor));
                }
                
                // Drops every table row equal to an earned badge by Badge.equals. Example: earned
                // A, B and rows A, B, C, D leave C, D here, and the final list is A, B (enabled),
                // then C, D (disabled).
                serverBadges.removeAll(badges);
                
                for (Badge b : serverBadges) {
                    b.enabled = false;
                }
                for (Badge b : badges) {
                    b.enabled = true;
                }

                badges.addAll(serverBadges);
            }
            // Runs even when the cursor is null, so a finished load with no badges shows the empty
            // message instead of the spinner.
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            gridView.setEmptyView(emptyView);
            updateAdapter();
        }
    }

    protected void updateAdapter() {
        // A fresh adapter is built on every delivery, so it always wraps the latest merged list.
        adapter = new BadgeAdapter(activity, badges);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(final androidx.loader.content.Loader<Cursor> cL) {
    }

    protected void loadBadges(String userId) {
        ApiFacade.getBadges(userId, new ProgressDialogListener<List<Badge>>(activity,
                R.string.get_badges) {

            @Override
            public void handleSuccess(ApiResponse<List<Badge>> response) {
                if (isAdded()) {
                    // The response is copied into earnedBadges so that every later merge starts
                    // from this snapshot.
                    badges = response.getValue();
                    earnedBadges = new ArrayList<>(badges);
                    // Restarting rather than initialising loader 1801 forces a new query, so
                    // onLoadFinished runs again with the new earned list.
                    androidx.loader.app.LoaderManager.getInstance(BadgesFragment.this).restartLoader(1801, null, BadgesFragment.this);
                }
            }
            
            @Override
            public void handleError(StatusCodeError e) {
                if (isAdded()) {
                    // On failure no adapter is set, so switching the empty view makes the grid
                    // show the empty message instead of the spinner.
                    emptyView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    gridView.setEmptyView(emptyView);
                }
            }
        });
    }

    protected void openBadgeDetail(Badge badge) {
        Intent intent = new Intent(activity, BadgeFragmentActivity.class);
        Bundle bundle = new Bundle();
        // The key is the text of R.string.badges, so the detail screen must read the badge with
        // that same string.
        bundle.putSerializable(getResources().getString(R.string.badges), badge);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public String getScreenName() {
        // BaseFragment sends a "view" metric with this name on every resume.
        return "badges";
    }

}

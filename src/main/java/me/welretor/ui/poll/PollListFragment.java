/*
 * Shows a list of polls that a loader fills and a cache-backed sync refreshes. On creation it
 * fixes a global query and builds a cache helper whose callback only hides the toolbar progress.
 * Once the activity exists, it installs the adapter, restarts the loader, which builds a
 * PollLoader from the current query, and starts a refresh that shows the progress indicator.
 * Loader results replace the adapter contents, and the refresh menu item runs the refresh again.
 * The host activity must be a ToolbarActivity, because each progress update casts to it.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import me.welretor.activity.ToolbarActivity;
import me.welretor.api.ApiFacade;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Poll;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.CacheRetainFragment;

public class PollListFragment extends BaseListFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<PollResult> {

    /**
     * Created in onCreate, so refresh must not run before that; its cache is what ApiFacade is
     * asked to refresh.
     */
    protected CacheRetainFragment syncHelper;
    private PollListAdapter adapter;
    private PollLoader.PollQuery query;
    /**
     * Saved in onAttach because both the adapter and onCreateLoader need it later.
     */
    private Context context;


    /**
     * The progress shown here is hidden only when PollLoaderCallback gets an update or an error;
     * onComplete leaves it as it is.
     */
    public void refresh() {
        ApiFacade.refreshCache(syncHelper.getCache());
        ToolbarActivity activity = (ToolbarActivity) getActivity();
        activity.showRefreshProgress(true);
    }

    public PollLoader.PollQuery getQuery() {
        return query;
    }

    public void setQuery(PollLoader.PollQuery query) {
        this.query = query;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.poll_list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate because onCreateLoader reads it through getQuery when the loader is
        // restarted.
        setQuery(new PollLoader.PollQuery(PollLoader.PollQueryScope.GLOBAL, null, null));

        setHasOptionsMenu(true);

        syncHelper = new CacheRetainFragment();
        syncHelper.setCallback(new PollLoaderCallback());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before the loader is restarted, because onLoadFinished and
        // onLoaderReset write to it.
        adapter = new PollListAdapter(context, R.layout.poll_card_item);

        ListView listView = (ListView) getListView();
        listView.setAdapter(adapter);

        // restartLoader drops any loader already under this ID and builds a new one through
        // onCreateLoader, so each activity creation loads with the current query.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(PollLoader.LOADER_ID, null, this);

        refresh();
    }


    @Override
    public String getScreenName() {
        return "polls";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public androidx.loader.content.Loader<PollResult> onCreateLoader(int loaderId, Bundle args) {
        return new PollLoader(context, getQuery());
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<PollResult> loader, PollResult result) {
        // status 2 marks a failed load
        if (isAdded() && result != null && result.getStatus() != 2) {
            List<Poll> poll = result.getPolls();
            adapter.replaceItems(poll);
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<PollResult> loader) {
        adapter.replaceItems(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.refresh_menu_items, menu);
    }


    private class PollLoaderCallback implements CacheRetainFragment.ResultCallback {
        @Override
        public void onUpdate(Bundle result) {
            // The isAdded check keeps the cast from running once the fragment is detached, when
            // getActivity can return null.
            if (isAdded()) {
                ToolbarActivity activity = (ToolbarActivity) getActivity();
                activity.showRefreshProgress(false);
            }
        }

        @Override
        public void onError(Bundle result) {
            if (isAdded()) {
                ToolbarActivity activity = (ToolbarActivity) getActivity();
                activity.showRefreshProgress(false);
            }
        }

        @Override
        public void onComplete() {
        }
    }
}

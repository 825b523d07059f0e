/*
 * The query is built from the agenda ids CacheManager holds, so the list is only as current as the
 * cache. loadBookmarks is the single entry point: it runs once the activity exists and again on
 * each cache reload while the fragment is resumed. It uses restartLoader rather than initLoader so
 * each call queries again with the ids of that moment. Rows are sorted by name ignoring case and
 * shown as the name above the summary.
 */
package me.welretor.ui.bookmarks;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.List;

import me.welretor.cache.CacheListener;
import me.welretor.cache.CacheManager;
import me.welretor.db.provider.ItemsTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * Lists the sessions the user has bookmarked, by name, and opens a session's details on a tap. The
 * bookmarked ids come from the cache, and the list is loaded again whenever the cache reloads.
 */
public class BookmarksFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, CacheListener {

    private static final int LOADER_ID = 1900;
    /**
     * items._id is needed by the cursor adapter. items.id must stay at index 1, because the click
     * handler reads it by position.
     */
    private static final String[] PROJECTION = {"items._id", "items.id", "items.name", "items.summary"};

    private SimpleCursorAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"name", "summary"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);
        loadBookmarks();
    }

    /**
     * With nothing bookmarked no query is made; the list stays hidden and the empty text shows.
     */
    private void loadBookmarks() {
        if (CacheManager.getInstance().getAgendaIds().isEmpty()) {
            // Swapping in null clears rows left over from earlier ids, for example after the last
            // bookmark is removed.
            adapter.swapCursor(null);
            setListShown(false);
            progressView.setVisibility(View.GONE);
        } else {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The ids are read here, when the loader is created, rather than passed through the loader
        // arguments.
        List<String> ids = CacheManager.getInstance().getAgendaIds();
        return new CursorLoader(getActivity(), ItemsTable.getAgendaIdsUri(ids), PROJECTION, null, null,
                "items.name COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A result that arrives after the fragment has been detached is ignored.
        if (!isAdded()) {
            return;
        }
        adapter.swapCursor(data);
        // A null or empty cursor hides the list.
        boolean hasRows = data != null && data.getCount() > 0;
        setListShown(hasRows);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        // Column 1 is items.id, the session id the details screen opens with.
        startActivity(ItemDetailsFragmentActivity.newIntent(cursor.getString(1), getActivity()));
    }

    @Override
    public void onCacheLoaded() {
        if (isAdded()) {
            loadBookmarks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cache reloads are followed only while the list is on screen.
        CacheManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheManager.getInstance().removeListener(this);
    }

    @Override
    public boolean hasSearch() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "bookmarks";
    }
}

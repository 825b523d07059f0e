package me.welretor.ui.speakers;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.List;

import me.welretor.db.provider.ItemsTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.loader.ItemData;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * Lists speakers by name, with their title and company below. The "sessionSpeakerList" argument
 * names the speakers of one session by item id; without it "ARGS" is the id of the speaker list
 * to show. A tap opens the speaker's details.
 */
public class SpeakerListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids only need to be unique within this fragment's LoaderManager.
     */
    private static final int LOADER_ID = 1910;
    /**
     * Position matters: index 1 is the item id used on tap, and 3 and 4 are title and company. The
     * "_id" column is required by the cursor adapter.
     */
    private static final String[] PROJECTION = {"items._id", "items.id", "items.name", "items.item_title", "items.item_company"};

    private SimpleCursorAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // text2's mapping to "item_title" is replaced by the view binder below.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"name", "item_title"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        // The second line joins title and company, so either one alone still shows.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning false for every other view leaves the name to the adapter's default
                // binding.
                if (view.getId() == android.R.id.text2) {
                    ((TextView) view).setText(ItemData.formatTitleAndCompany(cursor.getString(3), cursor.getString(4)));
                    return true;
                }
                return false;
            }
        });
        setListAdapter(adapter);
        // restartLoader drops any earlier result and queries again each time the activity is
        // created.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    private Uri getSpeakersUri() {
        Bundle args = getArguments();
        List<String> speakerIds = args != null ? args.getStringArrayList("sessionSpeakerList") : null;
        // A session's speaker list takes precedence over "ARGS", even when the list is empty.
        if (speakerIds != null) {
            return ItemsTable.getIdsUri(speakerIds);
        }
        // With no arguments at all, a null list id is passed.
        return ItemsTable.getListUri(args != null ? args.getString("ARGS") : null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorted by name ignoring case, so "alice" sorts next to "Alice".
        return new CursorLoader(getActivity(), getSpeakersUri(), PROJECTION, null, null, "items.name COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A result that arrives after the fragment is detached is dropped.
        if (!isAdded()) {
            return;
        }
        adapter.swapCursor(data);
        // A null or empty result keeps the list hidden. The progress view goes away either way.
        setListShown(data != null && data.getCount() > 0);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Lets go of the old cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        // Column 1 is items.id, not the row's _id.
        startActivity(ItemDetailsFragmentActivity.newIntent(cursor.getString(1), getActivity()));
    }

    @Override
    public boolean hasSearch() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "speakers";
    }
}

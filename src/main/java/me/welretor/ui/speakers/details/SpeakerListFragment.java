/*
 * Shows one speaker's details as a list: a header with the speaker's own data, followed by rows
 * for the items related to that speaker. Two loaders run side by side in the same LoaderManager,
 * and both are keyed by the item id taken from the fragment arguments. The first loader fills the
 * header views created in addHeader. The second loader feeds a cursor of related items to the
 * adapter. A row tap maps the list position back to a cursor row and opens that item's details.
 */
package me.welretor.ui.speakers.details;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.db.provider.ItemRelationshipTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.loader.ItemData;
import me.welretor.ui.loader.ItemLoader;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.HtmlUtils;

/**
 * Details of one speaker: a header with the name, title, company and biography, followed by the
 * items the speaker is related to, such as their sessions. A tap on one of them opens its details.
 */
public class SpeakerListFragment extends BaseListFragment {

    /**
     * Both loaders share one LoaderManager, so these ids must differ or the second restartLoader
     * would replace the first loader.
     */
    private static final int LOADER_SPEAKER = 1920;
    private static final int LOADER_RELATED = 1921;

    private String itemId;
    private SimpleCursorAdapter adapter;
    private TextView nameView;
    private TextView titleView;
    private TextView descriptionView;

    public static SpeakerListFragment newInstance(String itemId, String activityId) {
        SpeakerListFragment fragment = new SpeakerListFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putString("ARGS", itemId);
        args.putString("activity_id", activityId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loaders read itemId in onCreateLoader, so it has to be set here, before
        // onActivityCreated starts them.
        itemId = getArguments().getString("ARGS");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the list is not a ListView, no header is built and the header views stay null, so
        // bindSpeaker then does nothing.
        addHeader();
        // Starts with no cursor, maps only the "name" column to text1, and flag 0 registers no
        // content observer; the loader delivers any new data.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        setListAdapter(adapter);
        // restartLoader drops any earlier loader with this id, so each activity creation reloads
        // the data instead of reusing old results.
        LoaderManager.getInstance(this).restartLoader(LOADER_SPEAKER, null, speakerCallbacks);
        LoaderManager.getInstance(this).restartLoader(LOADER_RELATED, null, relatedCallbacks);
    }

    /**
     * The header is built in code and added before the adapter is set, as ListView requires.
     */
    private void addHeader() {
        if (!(getListView() instanceof ListView)) {
            return;
        }
        LinearLayout header = new LinearLayout(getActivity());
        header.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels; at density 2.0 that gives 32px, and the description below gets
        // 16px of top padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        nameView = new TextView(getActivity());
        nameView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        titleView = new TextView(getActivity());
        descriptionView = new TextView(getActivity());
        descriptionView.setPadding(0, padding / 2, 0, 0);
        header.addView(nameView);
        header.addView(titleView);
        header.addView(descriptionView);
        ((ListView) getListView()).addHeaderView(header, null, false);
    }

    private void bindSpeaker(ItemData speaker) {
        // Binds only data whose state is 1; any other state leaves the header as it is.
        if (nameView == null || speaker == null || speaker.getState() != 1) {
            return;
        }
        nameView.setText(speaker.getName());
        setTitleText(speaker.getName());
        String titleAndCompany = ItemData.formatTitleAndCompany(speaker.getTitle(), speaker.getCompany());
        titleView.setText(titleAndCompany);
        // A title and company that format to empty text hide the line rather than leaving a blank
        // row.
        titleView.setVisibility(TextUtils.isEmpty(titleAndCompany) ? View.GONE : View.VISIBLE);
        String description = speaker.getDescription();
        descriptionView.setText(TextUtils.isEmpty(description) ? "" : HtmlUtils.fromHtml(description));
        // An empty description is set to "" and hidden, so HTML parsing runs only on real text.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    private final LoaderManager.LoaderCallbacks<ItemData> speakerCallbacks = new LoaderManager.LoaderCallbacks<ItemData>() {
        @Override
        public Loader<ItemData> onCreateLoader(int id, Bundle args) {
            return new ItemLoader(getActivity(), itemId);
        }

        @Override
        public void onLoadFinished(Loader<ItemData> loader, ItemData data) {
            // Results can arrive after the fragment is detached; binding then is skipped.
            if (isAdded()) {
                bindSpeaker(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<ItemData> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> relatedCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(), ItemRelationshipTable.getSourceUri(itemId),
                    ListQueries.ItemRelationshipColumns.itemRelationshipColumns, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (!isAdded()) {
                return;
            }
            // swapCursor hands back the old cursor without closing it; the CursorLoader owns the
            // cursors and closes them itself.
            adapter.swapCursor(data);
            // The list is shown once related items arrive, whether or not the speaker header has
            // loaded.
            setListShown(true);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's reference before the loader closes the cursor.
            adapter.swapCursor(null);
        }
    };

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        // The header takes the first row, so list positions are one ahead of the cursor.
        int cursorPosition = position - ((ListView) l).getHeaderViewsCount();
        // With one header, a tap at position 3 reads cursor row 2.
        Cursor cursor = (Cursor) adapter.getItem(cursorPosition);
        // Column index 1 follows the order of itemRelationshipColumns, so reordering that
        // projection changes which value opens.
        startActivity(ItemDetailsFragmentActivity.newIntent(cursor.getString(1), getActivity()));
    }

    @Override
    public boolean hasSearch() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "speaker";
    }
}

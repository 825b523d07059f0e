/*
 * Lists the groups of one parent group, whose id comes from the "ARGS" extra of an intent rebuilt
 * from the fragment arguments. An inline CursorAdapter forwards newView and bindView to this
 * fragment's overridable methods. Loader 105 loads the unfiltered list at startup; a text change
 * destroys it and restarts loader 106 with the search text. Both queries sort by name, ignoring
 * case. A click opens the group's detail screen; in update mode that screen is started for a
 * result, and a RESULT_OK answer with an "item" extra is passed up to the host activity, which
 * then finishes.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.cursoradapter.widget.CursorAdapter;

import org.apache.commons.lang3.StringUtils;

import me.welretor.activity.ToolbarActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.provider.ListTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.ContentList;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.util.HtmlUtils;
import me.welretor.views.CircularPersonView;

public class ListGroupFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, ListQueries.ListColumns {


    private String groupId;
    /**
     * Read from the "isUpdate" extra. When true, a click waits for a result instead of simply
     * starting the next screen.
     */
    private boolean isUpdate;
    private CursorAdapter adapter;
    private Intent argsIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setSearchEnabled(true);

        // Must run before readArguments, which reads the group id and update mode from this
        // intent.
        argsIntent = ToolbarActivity.getIntentFromBundle(getArguments());

        readArguments();

        // The adapter starts with no cursor. Flag 0 registers no content observer, so new data
        // only arrives through the loaders.
        adapter = new CursorAdapter(getActivity(), null, 0) {

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                return ListGroupFragment.this.newView(context, cursor, viewGroup);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                ListGroupFragment.this.bindView(view, context, cursor);
            }

        };

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing "TITLE" extra passes null as the title text.
        setTitleText(argsIntent.getStringExtra("TITLE"));
        setListAdapter(adapter);
        // restartLoader always builds a fresh unfiltered loader, even if one with this id already
        // exists.
        LoaderManager.getInstance(this).restartLoader(LIST_GROUP_NOFILTER_LOADER_ID, null, this);
    }


    private static final int LIST_GROUP_NOFILTER_LOADER_ID = 105;
    private static final int LIST_GROUP_FILTER_LOADER_ID = 106;

    /** {@inheritDoc} */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {

            case LIST_GROUP_FILTER_LOADER_ID:
                // The bundle is never null here, because onSearchTextChanged always passes one.
                // Both null and empty text are sent as a single space, e.g. "" becomes " ".
                String filter = args.getString("search_filter");
                String realFilter = StringUtils.isEmpty(filter) ? " " : filter;
                Uri listGroupURI = ListTable.getSubjectSearchUri(groupId, realFilter);
                loader = new CursorLoader(getActivity(), listGroupURI, ListQueries.ListColumns.listColumns, null, null, "name COLLATE NOCASE");
                break;
            case LIST_GROUP_NOFILTER_LOADER_ID:
                listGroupURI = ListTable.getSubjectUri(groupId);
                loader = new CursorLoader(getActivity(), listGroupURI, ListQueries.ListColumns.listColumns, null, null, "name COLLATE NOCASE");
                break;
            // Any other id returns null, so no loader is created for it.
            default:
                break;

        }
        return loader;
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The CursorAdapter's swapCursor does not close the old cursor; the LoaderManager owns and
        // closes the cursors it delivers.
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();

    }

    /** {@inheritDoc} */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clear the data in the ListAdapter
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(AbsListView listView, View view, int position, long id) {
        // getItem returns the adapter's cursor moved to this row, so ContentList reads the clicked
        // row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        ContentList clickedGroup = new ContentList(cursor);
        Intent intent = ItemsWithDescriptionFragmentActivity.newIntent(getActivity(), clickedGroup, groupId);
        logItemClick(clickedGroup.getId());
        if (isUpdate) {
            intent.putExtra("isUpdate", true);
            startActivityForResult(intent, 0);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onSearchTextChanged(String searchText) {
        // The unfiltered loader is destroyed so its results can no longer replace the filtered
        // list. Each keystroke restarts loader 106; for example, typing "ab" after "a" replaces
        // the "a" query.
        LoaderManager.getInstance(this).destroyLoader(LIST_GROUP_NOFILTER_LOADER_ID);
        Bundle args = new Bundle();
        args.putString("search_filter", searchText);
        LoaderManager.getInstance(this).restartLoader(LIST_GROUP_FILTER_LOADER_ID, args, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and this screen stays open. On RESULT_OK, data
        // is expected to carry the "item" extra.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("item", data.getSerializableExtra("item"));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void sendViewAnalytics() {
        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier(getScreenName())
                .withProperty("ListGroupId", (Object) groupId)
                .send();
    }

    /**
     * Create a new view for the specified cursor.
     *
     * @param context the context in which the view is being created (same as {@link View#getContext()})
     * @param cursor  the cursor contaning data to bind
     * @param parent  the parent view to attach the view to
     * @return the new view
     */
    protected View newView(Context context, Cursor cursor, ViewGroup parent) {
        return getActivity().getLayoutInflater().inflate(R.layout.generic_list_item, parent, false);
    }

    /**
     * Bind the view to the data in the cursor.
     * The passed view is guarenteed to have been created from this adapter.
     *
     * @param view    the view to bind
     * @param context the context the view is in (same as {@link View#getContext()})
     * @param cursor  the cursor to get data out of
     */
    protected void bindView(View view, Context context, Cursor cursor) {
        TextView textView = view.findViewById(R.id.generic_list_item_description);
        TextView titleTextView = view.findViewById(R.id.generic_list_item_text);
        // Column 2 is the row's name; it is also passed with the avatar in column 6.
        titleTextView.setText(cursor.getString(2));

        // The description in column 3 is rendered as HTML and shown only when
        // ListQueries.shouldSkip is true; otherwise its view is removed from the layout.
        if (ListQueries.shouldSkip(cursor)) {
            textView.setText(HtmlUtils.fromHtml(cursor.getString(3)));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        CircularPersonView imageView = view.findViewById(R.id.generic_list_item_icon);
        imageView.setAvatar(cursor.getString(6), cursor.getString(2));

    }

    protected void readArguments() {
        String args = argsIntent.getStringExtra("ARGS");
        // The method carries on after finish(), so groupId is set to null and the "isUpdate" flag
        // is still read.
        if (args == null) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        groupId = args;
        isUpdate = argsIntent.getBooleanExtra("isUpdate", false);
    }

    private void logItemClick(String list_id) {
        // The parent groupId is sent as ListId, together with this screen's name.
        MetricBuilder.create().withMetricType("action")
                .withIdentifier("itemButton")
                .withProperty("ListId", (Object) groupId)
                .withProperty("View", (Object) getScreenName())
                .send();
    }

    @Override
    public String getScreenName() {
        return "listGroup";
    }
}

/*
 * Lists the items of one list, chosen by an id from the fragment's arguments, and lets the user
 * search them. Loader 1 reads the whole list with a sort order taken from the arguments. Typing a
 * search filter destroys it and restarts loader 103, which queries a search URI for the same list
 * sorted by name. Both loaders feed one cursor adapter whose rows come from newListItemView and
 * bindListItemView, so subclasses change rows by overriding those. A centred empty view with a
 * text and a loading spinner is attached under the list; clicks open item details, and metrics
 * record views, searches and item taps.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.core.content.ContextCompat;

import java.util.Date;

import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.activity.ToolbarActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.provider.ItemsTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.AppBundle;
import me.welretor.model.ListType;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;
import me.welretor.views.BaseCursorAdapter;
import me.welretor.views.CircularPersonView;

public class ItemListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, ListQueries.ItemDetailColumns {
    
    /**
     * The hosting activity, stored in onCreate before initialize runs, so readListIdFromIntent can
     * show its error toast.
     */
    private Context context;
    /**
     * Time zone from the cloud config, used to format past date ranges; it stays null when no
     * config loads.
     */
    private String timeZone;
    /**
     * Last search text, kept so onPrepareOptionsMenu can reopen the search input and
     * logSearchSubmit can report the query.
     */
    private String searchFilter;

    private View loadingSpinner;
    private TextView emptyView;

    private Intent intent;
    private String listId;
    private BaseCursorAdapter adapter;
    private ListType listType = ListType.REGULAR;
    /**
     * Set on the first search text change, so the start of a search is logged only once.
     */
    private boolean searchStarted = false;
    
    public void initialize(Bundle args) {
        // The arguments bundle is turned into an intent, which then supplies the list id and the
        // "TITLE" extra.
        Intent intent = ToolbarActivity.getIntentFromBundle(args);
        setIntent(intent);
        readListIdFromIntent();
        String title = getIntent().getStringExtra("TITLE");        
        // On a repeated call the old adapter is detached and loader 1 destroyed, so the previous
        // list's cursor is not shown under the new list id.
        if (getAdapter() != null) {
            setListAdapter(null);
            LoaderManager.getInstance(this).destroyLoader(1);
        }
        setAdapter(createAdapter());
        setTitleText(title);        
        setSearchEnabled(true);
    }

    protected BaseCursorAdapter createAdapter() {
        return new ItemCursorAdapter(getActivity(), null, 4);
    }

    public Intent getIntent() {
        return intent;
    }
    
    public void setIntent(Intent intent) {
        this.intent = intent;
    }
    
    public View newListItemView(Context context, Cursor cursor,
                                ViewGroup parent) {
        return this.getActivity().getLayoutInflater().inflate(R.layout.generic_list_item, parent, false);
    }

    public void bindListItemView(View view, Context context, Cursor cursor) {
        TextView nameText = view.findViewById(R.id.generic_list_item_text);
        // Column 4 is the item name; columns 3 and 4 together feed the avatar.
        nameText.setText(cursor.getString(4));        
        TextView timeText = view.findViewById(R.id.generic_list_item_description);
        bindDescription(timeText, cursor);        
        CircularPersonView pictureImage = view.findViewById(R.id.generic_list_item_icon);
        pictureImage.setPerson(cursor.getString(3), cursor.getString(4));        
    }

    public BaseCursorAdapter getAdapter() {
        return adapter;
    }
    
    public void setAdapter(BaseCursorAdapter adapter) {
        this.adapter = adapter;
    }
    
    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public ListType getListType() {
        return listType;
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = getActivity();
        setHasOptionsMenu(true);         
        // Builds the intent, list id and adapter from the arguments each time the fragment is
        // created.
        initialize(getArguments());
        
        AppBundle appBundle = CloudConfigFileManager.loadConfig(context);
        
        if(appBundle != null) {
            timeZone = appBundle.getTimeZone();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Single-choice mode applies only when the list view is a ListView.
        if (getListView() instanceof ListView) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        
        getListView().setFastScrollEnabled(true);
        setListAdapter(getAdapter());
        // Starts loader 1 if it is not already running, or reconnects to a running search loader;
        // an existing loader keeps its cursor across configuration changes.
        if (LoaderManager.getInstance(this).getLoader(103) != null) {
            LoaderManager.getInstance(this).initLoader(103, null, this);
        } else {
            LoaderManager.getInstance(this).initLoader(1, null, this);
        }
        
        // Built after the loaders start; onLoadFinished null-checks the views it shows or hides.
        setupEmptyView();        
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Reopens the search input when a non-blank filter is stored but the input is hidden.
        if (isSearchEnabled() 
                && org.apache.commons.lang3.StringUtils.isNotBlank(searchFilter) 
                && menu.findItem(R.id.menu_search) != null 
                && searchView != null && searchView.isInputHidden()) {
            searchView.setInputVisible(true);
        }
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {                
        // Loader 103 needs arguments; without them, or without an activity, it falls through and
        // returns null.
        if (id == 103) {
            if (getActivity() != null && args != null) {
                String filter = args.getString("search_filter");
                // An empty filter becomes a single space. For example, a cleared search box still
                // queries the search URI with " " rather than an empty value.
                if (org.apache.commons.lang3.StringUtils.isEmpty(filter)) {
                    filter = " ";
                }
                return new CursorLoader(getActivity(),
                        ItemsTable.getListSearchUri(getListId(), filter),
                        itemDetailColumns,
                        null, null, "items.name COLLATE NOCASE ASC");
            }            
        }
        else if (id == 1) {            
            // Loader 1 reads the whole list, ordered by getSortOrder.
            Uri uri = ItemsTable.getListUri(getListId());
            return new CursorLoader(getActivity(), uri, itemDetailColumns, 
                    null, null, getSortOrder());                        
        }
     
        return null;
    }

    private String getSortOrder() {
        Bundle extras = getArguments();
        // An index stored under LIST_SORT_ORDER_KEY is mapped by ItemsTable to a sort clause;
        // otherwise items sort by name ignoring case.
        if (extras != null && extras.containsKey("LIST_SORT_ORDER_KEY")) {
            int sortIndex = extras.getInt("LIST_SORT_ORDER_KEY");
            return ItemsTable.getSortOrder(sortIndex);
        }
        
        return "items.name COLLATE NOCASE ASC";
        
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {            
        // Both loaders share one adapter, so the one that delivers last decides what the list
        // shows.
        getAdapter().changeCursor(cursor);
        
        if (loader.getId() == 103) {
            logSearchSubmit(cursor);            
        }
        if (loadingSpinner != null) {
            loadingSpinner.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            // The text is shown only after the first result, so before that the empty container
            // holds just the spinner. The list still shows the container only while the adapter is
            // empty.
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor stops the adapter from reading one the loader is about to close.
        getAdapter().changeCursor(null);                
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);  
        openItemDetails(l, v, position, id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is assumed to be a MainTabActivity. Any host other than a
        // TabFragmentActivity has home-as-up turned off.
        MainTabActivity tabActivity = ((MainTabActivity)getActivity());
        if (isSearchEnabled()) {
            if (isSearchShowing()) {
                tabActivity.setShowTitleEnabled(false);                
            }
        }
        if (!(tabActivity instanceof TabFragmentActivity)) {
            tabActivity.setHomeAsUpEnabled(false);
        }
    }
    
    @Override
    protected boolean isTitleVisible() {
        // True only when the intent's data URI is an item search URI; readListIdFromIntent uses
        // this to decide where the list id comes from.
        if (getIntent() == null) {
            return false;
        }
        Uri uri = getIntent().getData();
        if (uri == null) {
            return false;
        }
        if(ItemsTable.isItemSearchUri(uri)){
            return true;
        }
        return false;
    }

    @Override
    public void onSearchTextChanged(String newFilter) {
        // Log the first time search is started
        if (!searchStarted) {
            logSearchStart();  
            searchStarted = true;
        }
        searchFilter = newFilter;
        // Loader 1 is destroyed so that only the search loader feeds the adapter; restartLoader
        // replaces any earlier search query with the new filter.
        LoaderManager.getInstance(this).destroyLoader(1);
        Bundle bundle = new Bundle();
        bundle.putString("search_filter", newFilter);
        LoaderManager.getInstance(this).restartLoader(103, bundle, this);                
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (isSearchEnabled()) {
            // Hosts other than TabFragmentActivity get their toolbar reset when the fragment
            // pauses.
            if (!(getActivity() instanceof TabFragmentActivity)) {
                MainTabActivity tabActivity = ((MainTabActivity)getActivity());
                tabActivity.resetToolbar();
            }
        }
    }
    
    protected boolean shouldAutoRequery() {
        // Read once, when ItemCursorAdapter is constructed; subclasses override it to turn requery
        // off.
        return true;
    }

    @Override
    protected void sendViewAnalytics() {
        // Only regular lists send the view metric, tagged with the list id.
        if (getListType() == ListType.REGULAR) {
            MetricBuilder.create().withMetricType("view")
                .withIdentifier(getScreenName()).withProperty("ListId", (Object) listId).send();
        }
    }
    
    protected void setupEmptyView() {
        LinearLayout container = new LinearLayout(getActivity());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setGravity(Gravity.CENTER);

        emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setId(R.id.empty_list_textview);

        emptyView.setText(getEmptyText());
        // Hidden until onLoadFinished, so an empty container first shows only the loading spinner.
        emptyView.setVisibility(View.GONE);
        container.addView(emptyView);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        loadingSpinner = inflater.inflate(R.layout.loading_more, null);
        loadingSpinner.setId(R.id.loading_spinner);
        container.addView(loadingSpinner);


        ((ViewGroup) getListView().getParent()).addView(container);
        // The container is added to the list's parent and registered as the list's empty view, so
        // it appears only while the adapter is empty.
        getListView().setEmptyView(container);
    }

    protected String getEmptyText(){
        // For example, a title of "Tasks" gives the "no" string, a space, then "Tasks"; with no
        // title the "nothing here" string is used.
        return (getTitle() != null) ? getString(R.string.no) + " " + getTitle() : getString(R.string.nothing_here_);
    }

    protected void readListIdFromIntent() {
        if(isTitleVisible()) {
            // For a search URI, the list id is the third path segment (index 2).
            setListId(getIntent().getData().getPathSegments().get(2));
        }
        else {
            String listId = getIntent().getStringExtra("ARGS");
            if (listId == null) {
                // Without an "ARGS" extra the user is told and the activity is closed, but the
                // null id is still stored.
                Toast.makeText(context, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            setListId(listId);
        }
    }
    
    protected void bindDescription(TextView timeText, Cursor cursor) {
        timeText.setVisibility(View.VISIBLE);
        // Rows with valid ids show a date line from columns 19 (start) and 20 (end). Other rows
        // show the optional text in column 24 if present, or nothing.
        if(ListQueries.hasValidIds(cursor)) {
            Date endDate = new Date(cursor.getLong(20));
            Date startDate = new Date(cursor.getLong(19));
            // Items that have ended show the full range in the configured time zone, in the dark
            // colour; items whose end is still ahead show the time relative to that end.
            if (!DateUtils2.isInFuture(endDate)) {
                timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text_color));
                timeText.setText(DateUtils2.formatDateRangeInZone(startDate, endDate, timeZone));
            } else {
                timeText.setText(DateUtils2.getRelativeTimeString(endDate));
                timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            }
        } else if (ListQueries.hasOptionalText(cursor)){
            timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            timeText.setText(cursor.getString(24));
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    protected void openItemDetails(AbsListView l, View v, int position, long id) {
        // Reads the item id from column 1 of the clicked row, records the tap with the row's view
        // type, then opens the details screen.
        Cursor data = (Cursor) getAdapter().getItem(position);
        String itemId = data.getString(1);
        
        Intent intent = ItemDetailsFragmentActivity.newIntent(itemId, context);
        int itemViewType = getAdapter().getItemType(position);
        trackItemButton(itemId, itemViewType);
        startActivity(intent);
    }

    private void logSearchStart() {
        MetricBuilder.create().withMetricType("action")
            .withIdentifier("enterListSearchTextField").withProperty("ListId", (Object) listId)
            .withProperty("View", (Object) getScreenName()).send();        
    }
    
    protected void trackItemButton(String itemId, int itemViewType) {
        MetricBuilder.create().withMetricType("action")
            .withIdentifier("itemButton").withProperty("ItemId", (Object) itemId)
            .withProperty("View", (Object) getScreenName())
            .send();
    }

    private void logSearchSubmit(Cursor cursor) {
        MetricBuilder mb = createSearchEvent(cursor, searchFilter, "submitListSearch");
        // createSearchEvent may return null, and then no metric is sent.
        if (mb == null) {
            return;
        }
        mb.withProperty("ListId", (Object) listId);
        mb.send();
    }

    @Override
    public String getScreenName() {
        return "list";
    }

    /**
     * Passes row creation and binding to the fragment's methods, so a subclass changes rows by
     * overriding newListItemView and bindListItemView.
     */
    public class ItemCursorAdapter extends BaseCursorAdapter {

        public ItemCursorAdapter(Context context, Cursor c, int flags) {
            // shouldAutoRequery is called on the fragment here, so a subclass override takes
            // effect.
            super(context, c, flags, shouldAutoRequery());
        }    
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return newListItemView(context, cursor, parent);
        }
        
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            bindListItemView(view, context, cursor);
        }
    }
}

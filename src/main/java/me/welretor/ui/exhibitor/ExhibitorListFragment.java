/*
 * Lists exhibitor rows from the items content provider through a CursorLoader and reloads when the
 * search text or the activity's filter view model changes the filter or sort selection. The
 * selected filter type decides the whole query (URI, projection, selection, sort column), how each
 * row is bound and what a tap does. ALL and BOOKMARKED rows open item details or return the picked
 * item. BOOTH_NUMBER and OTHER rows open a nested list for result with request code 12. A nested
 * list gets "selected_filter_index" in its intent, so it sends filter choices and picked items
 * back up instead of reloading. A pinned section separator follows scrolling, and bookmark toggles
 * run as background jobs that refresh the adapter once queued.
 */
package me.welretor.ui.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.config.ConfigKey;
import me.welretor.db.provider.ItemsTable;
import me.welretor.jobs.BookmarkJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.model.ListType;
import me.welretor.ui.exhibitor.filter.ExhibitorFilterViewModel;
import me.welretor.ui.exhibitor.filter.FilterBottomSheetFragment;
import me.welretor.ui.exhibitor.filter.FilterOption;
import me.welretor.ui.exhibitor.filter.SortDialogFragment;
import me.welretor.ui.exhibitor.filter.SortType;
import me.welretor.ui.itemlists.ItemListFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.BaseCursorAdapter;
import me.welretor.views.RoundedRectInitialsImageView;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorListFragment extends ItemListFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Projection for every query except OTHER: the item detail columns at their own indices, then
     * three subquery columns appended at the end.
     */
    private final static String[] filterNameIndex;
    /**
     * These slots are counted back from the end: with N detail columns the array holds N+3
     * entries, so boothCountIndex is N+2, exhibitorCountIndex N+1 and itemNamesIndex N; with N =
     * 30 that gives 32, 31 and 30.
     */
    private final static int boothCountIndex;
    private final static int exhibitorCountIndex;
    private final static int itemNamesIndex;

    /**
     * Assigned through ExhibitorPresenterBinder.setPresenter; toggleBookmark queues its bookmark
     * jobs here.
     */
    JobManagerSingleton presenter;

    // item detail columns followed by three extra columns: category names, booth item count, booth item names
    static {
        filterNameIndex = new String[ListQueries.ItemDetailColumns.itemDetailColumns.length + 3];
        boothCountIndex = filterNameIndex.length - 1;
        exhibitorCountIndex = filterNameIndex.length - 2;
        itemNamesIndex = filterNameIndex.length - 3;
        // The detail columns are copied first so fixed cursor indices such as 1, 4 and 25 used in
        // binding and clicks still point at them.
        System.arraycopy(ListQueries.ItemDetailColumns.itemDetailColumns, 0, filterNameIndex, 0, ListQueries.ItemDetailColumns.itemDetailColumns.length);
        // This slot holds the item's category filter names sorted ascending and joined with ", ";
        // bindListItemView reads it as the category subtitle.
        filterNameIndex[boothCountIndex] = "(select group_concat(fname, ', ') from " +
                "(select filter.filter_name as fname from filter " +
                "where " + ListQueries.ITEM_HAS_FILTER + " AND filter.filter_group_type = 'ExhibitorCategory' " +
                "order by fname asc))";
        // Counts rows in the same list whose booth_identifier equals the outer row's; "items" here
        // refers to the outer query's row.
        filterNameIndex[exhibitorCountIndex] = "(select count(*) from items i where items.booth_identifier = i.booth_identifier AND items.list_id = i.list_id)";
        // Names of those same booth rows, sorted and joined, shown after the count in BOOTH_NUMBER
        // rows.
        filterNameIndex[itemNamesIndex] = "(select group_concat(item_name, ', ') from (select i.name as item_name from items i where items.booth_identifier = i.booth_identifier AND items.list_id = i.list_id order by item_name asc))";
    }

    /**
     * Pinned header drawn over the top of the list; onScroll sets its text and vertical offset.
     */
    private View sectionSeparator;


    private TextView sectionSeparatorText;
    private View filterHeader;
    private TextView filterText;
    private View resetFilterButton;
    private Drawable bookmarkedIcon;
    private Drawable bookmarkIcon;

    /**
     * Applied in getSortOrder; only NAME_A_Z and NAME_Z_A are handled there.
     */
    private SortType sortType = SortType.NAME_A_Z;
    /**
     * The filter that the next query is built from; onFilterChanged replaces it before restarting
     * the loader.
     */
    private FilterOption currentFilter = FilterOption.FilterOptionCompanion.getAllOption();
    /**
     * The filter type the loaded cursor was built with, so rows bind with the column layout of the
     * data actually shown; onLoadFinished updates it after each load.
     */
    private FilterOption.FilterType currentFilterType = FilterOption.FilterType.ALL;
    private String filterId;
    private String locationName;
    /**
     * True only when a non-blank location name came in the arguments; it selects the booth URI and
     * the booth selection.
     */
    private boolean isLocationSearch;
    /**
     * Kept so sort and filter reloads keep the current search text.
     */
    private String searchQuery;
    private Menu optionsMenu;
    private boolean favoritesEnabled = false;
    /**
     * True when the selected filter index already had a value at subscription; LiveData replays
     * that value to a new observer, and this flag stops the replay from counting as a fresh
     * choice.
     */
    private boolean skipInitialFilterEmission;
    /**
     * Index 0 is used for cards showing the exhibitor icon, index 1 for cards without it.
     */
    private float[] itemPaddingStart;
    private float[] itemPaddingBottom;


    /**
     * Title and filter id go under "filtername"/"filterid". onCreate needs both to pass StringUtils.isNotBlank
     * before it treats the fragment as a filtered list; otherwise it falls back to the location
     * branch.
     */
    public
    static ExhibitorListFragment newFilteredInstance(String title, String filterId, boolean allowMultipleSelections) {
        Bundle args = new Bundle();
        args.putString("filtername", title);
        args.putString("filterid", filterId);
        // An empty ARGS value is still passed to loadFilterGroups in onCreate.
        args.putString("ARGS", "");
        // Stored under the post-tag key, so in this mode tapping an exhibitor returns it to the
        // caller instead of opening its details.
        args.putBoolean("extra_post_tag", allowMultipleSelections);

        ExhibitorListFragment fragment = new ExhibitorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public
    static ExhibitorListFragment newInstance(String title, String itemArgs) {
        // Sets neither filter nor location keys, so onCreate takes the location branch with a null
        // name and isLocationSearch stays false.
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("ARGS", itemArgs);

        ExhibitorListFragment fragment = new ExhibitorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public
    static ExhibitorListFragment newPostTagInstance(String title, String args) {
        // Post-tag mode: a tapped exhibitor is returned to the calling activity through setResult
        // rather than opened.
        ExhibitorListFragment fragment = newInstance(title, args);
        fragment.getArguments().putBoolean("extra_post_tag", true);
        return fragment;
    }

    public
    static ExhibitorListFragment newLocationInstance(String locationName) {
        // Its non-blank name makes onCreate switch to the booth query for this location.
        Bundle args = new Bundle();
        args.putString("location_name", locationName);
        args.putString("ARGS", "");

        ExhibitorListFragment fragment = new ExhibitorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public
    static ExhibitorListFragment newLocationInstanceWithArgs(String locationName, String args) {
        Bundle arguments = new Bundle();
        // Same as newLocationInstance but passes item args on to loadFilterGroups.
        arguments.putString("location_name", locationName);
        arguments.putString("ARGS", args);

        ExhibitorListFragment fragment = new ExhibitorListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        WelreTorApplication.getInstance().getConfiguration().inject(this);

        FragmentActivity context = getActivity();

        // Controls whether the bookmark icon shows on ALL and BOOKMARKED cards.
        favoritesEnabled = CloudConfigFileManager.isFlagEnabled(context, ConfigKey.FAVORITES_ENABLED);
        // Both tinted drawables are built once here and reused for every bound card.
        bookmarkedIcon = UiUtils.getMutableTintedDrawable(R.drawable.actionbar_bookmarked, context, UiUtils.getActionBarColor(getActivity()));
        bookmarkIcon = UiUtils.getMutableTintedDrawable(R.drawable.actionbar_bookmark, context, ContextCompat.getColor(context, R.color.exhibitor_list_item_bookmark_default));

        // Every lookup in this class passes the host activity to the same factory, so all of them
        // reach the view model it provides for that activity.
        ExhibitorFilterViewModel viewModel = getFilterManager(context);
        Bundle args = getArguments();
        if (args != null) {
            if (StringUtils.isNotBlank(args.getString("filtername")) && StringUtils.isNotBlank(args.getString("filterid"))) {
                setTitleText(args.getString("filtername"));
                filterId = args.getString("filterid");
            } else {
                locationName = args.getString("location_name");
                // From here on, a location name that passes StringUtils.isNotBlank switches the loader to the booth
                // URI and the booth selection.
                isLocationSearch = StringUtils.isNotBlank(locationName);
                setTitleText(locationName);
            }
            viewModel.loadFilterGroups(args.getString("ARGS"));
            // In a nested list the parent's filter index is applied before the observers are set
            // up, so observeFilterSelection picks it up as the current selection.
            if (hasSelectedFilterExtra()) {
                int filterIndex = context.getIntent().getIntExtra("selected_filter_index", 0);
                viewModel.selectFilterOption(filterIndex);
            }
            // Observers are registered only when arguments exist; without them sortType and
            // currentFilter keep their defaults.
            observeFilterSelection(viewModel);
            observeSortSelection(viewModel);
        }
        // Reruns the header update when the filter groups change; a null selection leaves the
        // header untouched.
        viewModel.getFilterOptions().observe(this, filterGroups -> {
            onFilterOptionsChanged(viewModel, filterGroups);
        });

        setListType(ListType.EXHIBITORS);

        Resources res = getResources();
        itemPaddingStart = new float[]{
                res.getDimensionPixelOffset(R.dimen.exhibitor_item_with_icon_padding_start),
                res.getDimensionPixelOffset(R.dimen.exhibitor_item_no_icon_padding_start)
        };
        itemPaddingBottom = new float[]{
                res.getDimensionPixelOffset(R.dimen.exhibitor_item_with_icon_padding_bottom),
                res.getDimensionPixelOffset(R.dimen.exhibitor_item_no_icon_padding_bottom)
        };
    }

    private
    void onFilterOptionsChanged(ExhibitorFilterViewModel viewModel, List filterGroups) {
        FilterOption selectedFilter = viewModel.getSelectedFilterOption();
        if (selectedFilter == null) {
            return;
        }
        updateFilterHeader(selectedFilter);
    }

    @Override
    public
    void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The separator is hidden when there is no adapter, when sections are off (setAdapter
        // turns them off) or when fewer than two rows are visible.
        ListAdapter listAdapter = listView.getAdapter();
        BaseCursorAdapter adapter = (BaseCursorAdapter) listAdapter;
        if (adapter == null || !adapter.isSectionsEnabled() || visibleItemCount < 2) {
            sectionSeparator.setVisibility(View.INVISIBLE);
        } else {
            sectionSeparator.setVisibility(View.VISIBLE);

            // View type 0 followed by a different type marks the last row before the next section
            // begins.
            int currentViewType = adapter.getItemViewType(firstVisibleItem);
            int nextViewType = adapter.getItemViewType(firstVisibleItem + 1);
            if (currentViewType == 0 && nextViewType != 0) {
                // slide the pinned separator up while the first visible row scrolls out
                View view = listView.getChildAt(0);
                // With a separator height of 40 and the first row's bottom at 25, the offset is 25
                // - 40 = -15, so the next header pushes it partly off the top; while the bottom is
                // still below 40 the text and offset stay as they are.
                int viewBottom = view.getTop() + view.getHeight();
                if (viewBottom <= sectionSeparator.getHeight()) {
                    sectionSeparatorText.setText(getSectionTitle(adapter, firstVisibleItem));
                    sectionSeparator.setTranslationY(viewBottom - sectionSeparator.getHeight());
                }
            } else {
                // Otherwise the separator sits at the top showing the section of the first visible
                // position.
                sectionSeparatorText.setText(getSectionTitle(adapter, firstVisibleItem));
                sectionSeparator.setTranslationY(0);
            }
        }
    }

    @Override
    public
    View newListItemView(Context context, Cursor cursor, ViewGroup parent) {
        // One card layout serves every filter type; the bind step adapts it.
        return LayoutInflater.from(getContext()).inflate(R.layout.exhibitor_card_item, parent, false);
    }

    @Override
    public
    void bindListItemView(View view, Context context, Cursor cursor) {
        TextView exhibitorTitleText = view.findViewById(R.id.exhibitor_card_title);
        TextView exhibitorSubtitleText = view.findViewById(R.id.exhibitor_card_subtitle);
        TextView exhibitorLocationText = view.findViewById(R.id.exhibitor_location_text);
        ImageView bookmarkImageView = view.findViewById(R.id.exhibitor_card_bookmarked_icon);
        RoundedRectInitialsImageView exhibitorIcon = view.findViewById(R.id.exhibitorIcon);

        // Optional views are reset on each bind because a recycled card may still hold state from
        // a row bound under another filter type.
        exhibitorSubtitleText.setVisibility(View.VISIBLE);
        exhibitorLocationText.setVisibility(View.GONE);
        bookmarkImageView.setVisibility(View.GONE);
        exhibitorIcon.setVisibility(View.GONE);

        switch (currentFilterType) {
            case ALL:
            case BOOKMARKED:
                // Column 4 is the exhibitor name, column 1 the item id and column 3 goes with the
                // name to the initials icon.
                String exhibitorName = cursor.getString(4);
                exhibitorTitleText.setText(exhibitorName);

                // Column 25 is the booth value, the same column getNameColumnIndex uses for
                // BOOTH_NUMBER.
                String boothNumber = cursor.getString(25);
                // Read from the boothCountIndex slot, which the static block fills with joined
                // category names.
                String categoryName = cursor.getString(boothCountIndex);

                if (StringUtils.isBlank(categoryName)) {
                    exhibitorSubtitleText.setVisibility(View.GONE);
                } else {
                    exhibitorSubtitleText.setText(getString(R.string.category_name_holder, categoryName));
                }

                // booth number is hidden when searching by location
                if (isLocationSearch || StringUtils.isBlank(boothNumber)) {
                    exhibitorLocationText.setVisibility(View.GONE);
                } else {
                    exhibitorLocationText.setVisibility(View.VISIBLE);
                    exhibitorLocationText.setText(getString(R.string.booth_name_holder, boothNumber));
                }

                // Bookmark state comes from the cache by item id, not from the cursor, so a plain
                // adapter refresh after a bookmark job redraws it without a new query.
                if (CacheManager.getInstance().isBookmarked(cursor.getString(1))) {
                    bookmarkImageView.setImageDrawable(bookmarkedIcon);
                } else {
                    bookmarkImageView.setImageDrawable(bookmarkIcon);
                }

                // The item id rides on the view's tag so toggleBookmark knows which item was
                // tapped.
                bookmarkImageView.setTag(cursor.getString(1));
                bookmarkImageView.setOnClickListener(this::toggleBookmark);
                bookmarkImageView.setVisibility(favoritesEnabled ? View.VISIBLE : View.GONE);
                exhibitorIcon.setVisibility(View.VISIBLE);
                exhibitorIcon.setImageWithInitials(cursor.getString(3), exhibitorName);

                break;

            // These rows come from a query grouped by booth_identifier. The plural form follows
            // the count: a count of 3 selects the plural form and fills in 3 and the joined names.
            case BOOTH_NUMBER:
                exhibitorTitleText.setText(cursor.getString(25));
                int exhibitorCount = cursor.getInt(exhibitorCountIndex);
                String exhibitorNames = cursor.getString(itemNamesIndex);
                exhibitorSubtitleText.setText(getResources().getQuantityString(R.plurals.exhibitors_truncated, exhibitorCount, exhibitorCount, exhibitorNames));
                break;

            // OTHER rows use the filter group projection: column 0 is the filter name, 1 its id
            // (used on click), 2 the exhibitor count and 3 the joined names.
            default:
                exhibitorTitleText.setText(cursor.getString(0));
                int exhibitorCountInFilter = cursor.getInt(2);
                String exhibitorNamesInFilter = cursor.getString(3);
                exhibitorSubtitleText.setText(getResources().getQuantityString(R.plurals.exhibitors_truncated, exhibitorCountInFilter, exhibitorCountInFilter, exhibitorNamesInFilter));
                break;
        }

        // Only ALL and BOOKMARKED cards show the icon, so only they get the with-icon padding.
        applyCardPadding(view, exhibitorIcon.getVisibility() == View.VISIBLE);
    }

    private
    void applyCardPadding(View view, boolean hasIcon) {
        // The float dimensions are truncated to int here; top padding is kept as is.
        int start = (int) (hasIcon ? itemPaddingStart[0] : itemPaddingStart[1]);
        int bottom = (int) (hasIcon ? itemPaddingBottom[0] : itemPaddingBottom[1]);
        view.setPadding(start, view.getPaddingTop(), view.getPaddingEnd(), bottom);
    }

    @Override
    public
    void setAdapter(BaseCursorAdapter adapter) {
        // Sections are set up but switched off, so onScroll and updateSectionSeparator keep the
        // pinned separator hidden until something enables them.
        adapter.setSectionLayout(R.layout.list_section_separator2);
        adapter.setSectionColumn(getNameColumnIndex());
        adapter.setSectionsEnabled(false);
        super.setAdapter(adapter);
    }

    @Override
    public
    void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The filter action is shown only when the list has an id.
        menu.findItem(R.id.filter).setVisible(!StringUtils.isBlank(getListId()));
    }

    @Override
    public
    Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection;
        Uri contentUri;
        // OTHER is checked first, so a group filter wins even during a location search; then
        // location, then filter id, and otherwise the plain exhibitor URI.
        if (currentFilter.getFilterType() == FilterOption.FilterType.OTHER) {
            contentUri = ItemsTable.exhibitorFilterGroupUri;
            projection = ListQueries.getFilterColumns(currentFilter.getFilterGroup().getId());
        } else if (isLocationSearch) {
            projection = filterNameIndex;
            contentUri = ItemsTable.boothUri;
        } else if (StringUtils.isNotBlank(filterId)) {
            projection = filterNameIndex;
            contentUri = ItemsTable.filteredUri;
        } else {
            projection = filterNameIndex;
            contentUri = ItemsTable.exhibitorUri;
        }

        // The args bundle comes from restartLoader and may carry the search text; buildSelection
        // follows the same branch order.
        Pair<String, String[]> filterPair = buildSelection(args);
        return new CursorLoader(getContext(), contentUri, projection, filterPair.first, filterPair.second, getSortOrder());
    }

    @Override
    public
    void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The section column is switched to the new filter type's name column before the base
        // class receives the cursor.
        getAdapter().setSectionColumn(getNameColumnIndex());

        super.onLoadFinished(loader, data);

        // When the filter type differs from the one the previous cursor used, the rows have a new
        // shape, so the list jumps back to the top.
        if (currentFilterType != currentFilter.getFilterType()) {
            getListView().setSelection(0);
        }
        currentFilterType = currentFilter.getFilterType();
        updateSectionSeparator();
    }

    private
    void updateSectionSeparator() {
        BaseCursorAdapter adapter = getAdapter();
        if (adapter != null && !adapter.isSectionsEnabled()) {
            sectionSeparator.setVisibility(View.INVISIBLE);
        }
    }

    private
    boolean isPostTag() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("extra_post_tag", false);
    }

    private
    void returnSelectedItem(Cursor cursor) {
        // Only the id (column 1) and name (column 4) are sent back; the result goes on the intent
        // from getIntent() before the activity finishes.
        Item it = new Item();
        String id = cursor.getString(1);
        String name = cursor.getString(4);
        it.setId(id);
        it.setName(name);
        Intent intent = this.getIntent();
        intent.putExtra("item", it);
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public
    void onListItemClick(AbsListView listView, View view, int position, long id) {
        BaseCursorAdapter adapter = getAdapter();
        Cursor cursor = (Cursor) adapter.getItem(position);

        // Branches on the filter of the latest query rather than on currentFilterType.
        FilterOption.FilterType type = currentFilter.getFilterType();
        switch (type) {
            case ALL:
            case BOOKMARKED:
                String loadedItemId = cursor.getString(1);
                String intentItemId = getCurrentItemId();
                // If this list was opened for an item and the same item is tapped, the activity
                // just finishes instead of opening it again.
                if (intentItemId != null && intentItemId.equals(loadedItemId)) {
                    getActivity().finish();
                } else if (isPostTag()) {
                    returnSelectedItem(cursor);
                } else {
                    String itemId = cursor.getString(1);
                    Item item = new Item();
                    item.setId(itemId);
                    // Column 5 gives the list id recorded in the item analytics.
                    item.setListId(cursor.getString(5));
                    logItemAnalytics(item);
                    Intent intent = ItemDetailsFragmentActivity.newIntent(itemId, getActivity());
                    addCategoryExtra(intent);
                    startActivity(intent);
                }
                break;

            case BOOTH_NUMBER:
                String boothNumber = cursor.getString(25);
                // The child list gets the current filter index, which makes it a nested list; what
                // it returns under request code 12 is handled in onActivityResult.
                Intent intent = ExhibitorGridFragmentActivity.createLocationIntent(getActivity(), boothNumber, getListId());
                intent.putExtra("extra_post_tag", isPostTag());
                intent.putExtra("selected_filter_index", getFilterManager(getActivity()).getSelectedFilterIndex().getValue());
                addCategoryExtra(intent);
                startActivityForResult(intent, 12);
                break;

            case OTHER:
                String filterName = cursor.getString(0);
                String filterId = cursor.getString(1);
                // Column 0 is the group filter's name and column 1 its id in the OTHER projection.
                Intent filterIntent = ExhibitorGridFragmentActivity.createFilterIntentWithArgs(getActivity(), getListId(), filterName, filterId);
                filterIntent.putExtra("extra_post_tag", isPostTag());
                filterIntent.putExtra("selected_filter_index", getFilterManager(getActivity()).getSelectedFilterIndex().getValue());
                addCategoryExtra(filterIntent);
                startActivityForResult(filterIntent, 12);
                break;

            default:
                // Reached only if a filter type outside these four cases ever appears.
                throw new IllegalStateException("Invalid filter type: " + type);
        }
    }

    private
    void addCategoryExtra(Intent intent) {
        // Forwards the category id from this activity's intent only when it is present.
        Intent currentIntent = getActivity().getIntent();
        if (currentIntent.hasExtra("extra_item_category_id")) {
            intent.putExtra("extra_item_category_id", currentIntent.getStringExtra("extra_item_category_id"));
        }
    }

    @Override
    public
    void onResume() {
        super.onResume();

        // Filtered instances report a view keyed by filter id; all others report one keyed by list
        // id.
        if (!StringUtils.isEmpty(filterId)) {
            MetricBuilder.create()
                    .withMetricType("view")
                    .withIdentifier("exhibitorFilter")
                    .withProperty("FilterId", (Object) filterId)
                    .send();
        } else {
            MetricBuilder.create()
                    .withMetricType("view")
                    .withIdentifier("list")
                    .withProperty("ListId", (Object) getListId())
                    .send();
        }

        if (optionsMenu != null) {
            MenuItem filterMenu = optionsMenu.findItem(R.id.filter);

            // If the menu lacks the filter action, it is added here with its icon and show-if-room
            // placement.
            if (filterMenu == null) {
                filterMenu = optionsMenu.add(0, R.id.filter, 0, R.string.filter);
                filterMenu.setIcon(R.drawable.ic_filter_list_white_24dp);
                filterMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }

    @Override
    protected
    String getEmptyText() {
        return getResources().getString(R.string.No_Exhibitors_Found);
    }

    private
    String getCurrentItemId() {
        // The extra is present only when this list was opened for a specific item; otherwise it is
        // null.
        Intent intent = getIntent();
        return intent.getStringExtra("extra_item_id");
    }

    @Override
    public
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For results from a nested list: a returned item is passed up unchanged and this activity
        // finishes, so a pick made several levels down reaches the first caller.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("item")) {
                Activity activity = this.getActivity();
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else {
                ExhibitorFilterViewModel filterManager = getFilterManager(getActivity());
                // Otherwise the child sent back a filter index; selecting it fires
                // onFilterChanged, which reloads here or, if this list is itself nested, passes it
                // further up.
                filterManager.selectFilterOption(data.getIntExtra("selected_filter_index", 0));
            }
        }
    }

    @Override
    public
    boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.filter) {
            FilterBottomSheetFragment.Companion.show(getFragmentManager());
            return true;
        } else if (itemId == R.id.sortBy) {
            SortDialogFragment.SortDialogCompanion.showIfAbsent(getFragmentManager());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected
    void onSearchToggled(boolean isSearching) {
        if (optionsMenu != null && optionsMenu.findItem(R.id.filter) != null) {
            // While searching, the filter action moves to the overflow menu so the search field
            // has room.
            optionsMenu.findItem(R.id.filter).setShowAsAction(isSearching ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public
    int getLayoutResId() {
        return R.layout.exhibitors_grid;
    }

    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        sectionSeparator = v.findViewById(R.id.list_section_seperator);
        sectionSeparatorText = v.findViewById(R.id.list_section_separator_text);
        // This one-shot pre-draw listener waits until the separator is measured, then moves it up
        // by its own height to hide it until onScroll places it; removing itself keeps it from
        // running on later frames.
        sectionSeparator.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public
            boolean onPreDraw() {
                sectionSeparator.getViewTreeObserver().removeOnPreDrawListener(this);
                sectionSeparator.setTranslationY(-sectionSeparator.getHeight());
                return true;
            }
        });

        filterHeader = v.findViewById(R.id.filterHeader);
        filterText = v.findViewById(R.id.filterText);
        resetFilterButton = v.findViewById(R.id.resetFilterSelection);
        resetFilterButton.setOnClickListener(this);

        // The header reflects any filter already restored from the view model in onCreate.
        updateFilterHeader(currentFilter);

        getListView().setOnScrollListener(this);
        return v;
    }

    @Override
    public
    void onDestroyView() {
        // The scroll listener is detached before the view goes, since onScroll touches
        // sectionSeparator.
        getListView().setOnScrollListener(null);
        super.onDestroyView();
    }

    @Override
    public
    void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        FragmentActivity activity = getActivity();
        // The menu is kept for onResume and onSearchToggled, which change the filter action later.
        MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.menu_exhibitor, menu);
        this.optionsMenu = menu;
    }

    @Override
    public
    void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public
    void onSearchTextChanged(String filter) {
        // The query is stored so that later sort or filter reloads keep it.
        searchQuery = filter;
        restartLoader();
    }

    @Override
    protected
    boolean shouldAutoRequery() {
        return true;
    }

    protected
    Pair<String, String[]> buildSelection(Bundle args) {
        FilterQueryBuilder builder = new FilterQueryBuilder();

        // For a location search: rows at this booth in exhibitor-type lists whose name matches the
        // search; the list id is added only in a nested list.
        if (isLocationSearch) {
            builder.addWhere("items.booth_identifier = ?", locationName)
                    .addWhere("list.type = " + ListType.EXHIBITORS.ordinal())
                    .addLikeClause("items.name", getSearchFilter(args));

            if (hasSelectedFilterExtra()) {
                builder.addWhere("items.list_id = ?", getListId());
            }
        } else {
            FilterOption.FilterType filterType = currentFilter.getFilterType();

            // All types except OTHER restrict to completed items and to either the filter id or
            // the list id; for OTHER, filterByGroup alone builds the restriction.
            if (filterType != FilterOption.FilterType.OTHER) {
                builder.addWhere("items.complete != 0");
                if (StringUtils.isNotBlank(filterId)) {
                    builder.addWhere("filter_id = ?", filterId);
                } else {
                    builder.addWhere("items.list_id = ?", getListId());
                }
            }

            // The default case, placed before BOOKMARKED, covers OTHER; in a switch the order of
            // labels has no effect on matching.
            switch (filterType) {
                case ALL:
                    builder.addLikeClause("items.name", getSearchFilter(args));
                    break;
                case BOOTH_NUMBER:
                    builder.filterBooth(getSearchFilter(args));
                    // Grouping gives one row per booth, matching the per-booth count and name
                    // subqueries.
                    builder.groupBy("items.booth_identifier");
                    break;
                default:
                    builder.filterByGroup(currentFilter.getFilterGroup().getId(), getSearchFilter(args));
                    break;
                case BOOKMARKED:
                    builder.filterFavorites(getSearchFilter(args));
                    break;
            }

        }

        return builder.build();
    }

    protected
    String getSortOrder() {
        StringBuilder sortBuilder = new StringBuilder();
        // SQL ORDER BY ordinals start at 1 while cursor indices start at 0, so ALL with name
        // column 4 gives "5 COLLATE NOCASE ASC".
        sortBuilder.append(getNameColumnIndex() + 1);
        sortBuilder.append(" COLLATE NOCASE ");
        switch (sortType) {
            case NAME_A_Z:
                sortBuilder.append("ASC");
                break;

            case NAME_Z_A:
                sortBuilder.append("DESC");
                break;

            default:
                // Any sort type other than the two handled ones throws.
                throw new IllegalStateException("Invalid sort type: " + sortType);
        }
        return sortBuilder.toString();
    }

    private
    void observeSortSelection(ExhibitorFilterViewModel filterViewModel) {
        // The stored sort is applied before the first load; the observer then restarts the loader
        // on each change.
        SortType selectedSort = filterViewModel.getSelectedSortType();
        if (selectedSort != null) {
            this.sortType = selectedSort;
        }
        filterViewModel.getSelectedSortIndex().observe(this, selectedIndex -> {
            onSortTypeChanged(filterViewModel, selectedIndex);
        });
    }

    private
    void onSortTypeChanged(ExhibitorFilterViewModel filterViewModel, Integer selectedIndex) {
        // This also runs for the value present at subscription, which restarts the loader with the
        // same sort.
        if (selectedIndex == null) {
            return;
        }
        SortType selectedSort = filterViewModel.getSelectedSortType();
        if (selectedSort == null) {
            return;
        }
        this.sortType = selectedSort;
        restartLoader();
    }

    private
    void observeFilterSelection(ExhibitorFilterViewModel filterViewModel) {
        // Copies the current selection now so onCreateView and the first query already use it.
        FilterOption filterOption = filterViewModel.getSelectedFilterOption();
        if (filterOption != null) {
            this.currentFilter = filterOption;
        }
        skipInitialFilterEmission = filterViewModel.getSelectedFilterIndex().getValue() != null;
        filterViewModel.getSelectedFilterIndex().observe(this, selectedIndex -> {
            onFilterChanged(filterViewModel, selectedIndex);
        });
    }

    private
    void onFilterChanged(ExhibitorFilterViewModel filterViewModel, Integer filterIndex) {
        // The flag is read and then cleared, so only the first callback can count as the replayed
        // value.
        boolean initialEmission = skipInitialFilterEmission;
        skipInitialFilterEmission = false;
        if (filterIndex == null) {
            return;
        }
        FilterOption selectedFilter = filterViewModel.getSelectedFilterOption();
        if (selectedFilter == null) {
            return;
        }
        currentFilter = selectedFilter;
        // In a nested list a new choice goes back to the parent and finishes this screen; the
        // replayed value, which is the index the parent passed, loads normally here.
        if (hasSelectedFilterExtra() && !initialEmission) {
            returnSelectedFilter();
        } else {
            restartLoader();
        }
        updateFilterHeader(selectedFilter);
    }

    private
    boolean hasSelectedFilterExtra() {

        Intent intent = getIntent();
        // The extra marks a nested list opened from onListItemClick.
        return intent != null && intent.hasExtra("selected_filter_index");
    }

    private
    void returnSelectedFilter() {
        // The cast needs the host to be an ExhibitorGridFragmentActivity, which holds for nested
        // lists opened here.
        ExhibitorGridFragmentActivity activity = (ExhibitorGridFragmentActivity) getActivity();
        ExhibitorFilterViewModel filterManager = getFilterManager(activity);
        Intent intent = new Intent();
        intent.putExtra("selected_filter_index", filterManager.getSelectedFilterIndex().getValue());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private
    void restartLoader() {
        // Loader id 1; the search text is added only when it has been set.
        Bundle args = new Bundle();
        if (searchQuery != null) {
            args.putString("search_filter", searchQuery);
        }
        LoaderManager.getInstance(this).restartLoader(1, args, ExhibitorListFragment.this);
    }

    private
    String getSectionTitle(BaseCursorAdapter adapter, int position) {
        // Maps the position to its section index, then to that section's title.
        int idx = adapter.getSectionForPosition(position);
        return adapter.getSections()[idx].toString();
    }

    private
    void toggleBookmark(View v) {
        String itemId = (String) v.getTag();
        if (itemId != null) {
            // The callback holds the fragment weakly, so a queued job does not keep a destroyed
            // fragment alive.
            presenter.addJobInBackground(new BookmarkJob(itemId), new AdapterRefreshCallback(this));
        }
    }

    private
    String getSearchFilter(Bundle args) {
        String query = null;
        if (args != null && args.containsKey("search_filter")) {
            query = args.getString("search_filter");
        }
        return query;
    }

    private
    int getNameColumnIndex() {
        // The name column for each query shape: 4 for item rows, 25 for booth rows and 0 for
        // filter group rows; both sectioning and sort order use it.
        FilterOption.FilterType filterType = currentFilter.getFilterType();
        switch (filterType) {
            case ALL:
            case BOOKMARKED:
                return 4;
            case BOOTH_NUMBER:
                return 25;
            default:
                return 0;
        }
    }

    private
    void logItemAnalytics(Item it) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("itemButton")
                .withProperty("ItemId", (Object) it.getId())
                .withProperty("View", (Object) "list")
                .send();
    }

    @Override
    public
    void onClick(View v) {
        // The header is hidden at once; the reset then emits a new selection that reaches
        // onFilterChanged.
        if (v == resetFilterButton) {
            ExhibitorFilterViewModel filterManager = getFilterManager(getActivity());
            setFilterHeaderVisible(false);
            filterManager.resetFilterSelection(true);
        }
    }

    private
    void updateFilterHeader(FilterOption selectedFilter) {
        if (selectedFilter.getFilterType() == FilterOption.FilterType.ALL) {
            setFilterHeaderVisible(false);
            return;
        }
        // A nested list keeps a header that is already shown.
        if (filterHeader.getVisibility() == View.VISIBLE && hasSelectedFilterExtra()) {
            return;
        }
        Resources resources = getResources();
        String filterLabel = selectedFilter.getLabel(resources);
        filterLabel = resources.getString(R.string.Filters_colon_value, filterLabel);
        filterText.setText(filterLabel);
        setFilterHeaderVisible(true);
    }

    private
    void setFilterHeaderVisible(boolean isVisible) {
        filterHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private
    ExhibitorFilterViewModel getFilterManager(FragmentActivity activity) {
        return ExhibitorFilterViewModel.Factory.forActivity(activity);
    }

    /**
     * Refreshes the list after a bookmark job is queued, so bookmark icons reread the cache.
     */
    private static
    class AdapterRefreshCallback implements com.birbit.android.jobqueue.AsyncAddCallback {

        private WeakReference<ExhibitorListFragment> fragmentRef;

        AdapterRefreshCallback(ExhibitorListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public
        void onAdded() {
            final ExhibitorListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Nothing is done once the fragment is collected, detached or without an activity.
            if (!fragment.isAdded()) {
                return;
            }

            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }

            // The refresh is posted to the main thread, where adapter notifications must run.
            activity.runOnUiThread(() -> refreshAdapter(fragment));
        }

        private static
        void refreshAdapter(ExhibitorListFragment fragment) {
            BaseCursorAdapter adapter = fragment.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

}

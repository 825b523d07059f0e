package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.GlobalSearchView;

/**
 * A fragment showing a list with a progress indicator, an empty text and an
 * optional search view in the action bar.
 */
public class BaseListFragment extends BaseFragment {

    private AbsListView listView;
    private ListAdapter listAdapter;
    protected View progressView;
    protected TextView emptyTextView;
    /**
     * Reset in onDestroyView so a recreated view shows the list again when its first adapter is
     * set.
     */
    private boolean listShownOnce;
    private AdapterView.OnItemClickListener itemClickListener;
    protected boolean searchEnabled = false;
    protected GlobalSearchView searchView;

    private GlobalSearchView.SearchListener searchListener = new GlobalSearchView.SearchListener() {
        @Override
        public void onQueryChanged(String query) {
            onSearchTextChanged(query);
        }

        @Override
        public void onCancel() {
            closeSearch();
        }
    };

    public AbsListView getListView() {
        return listView;
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * The list is revealed automatically only when the very first adapter is set; replacing an
     * adapter keeps the current visibility.
     */
    public void setListAdapter(ListAdapter adapter) {
        boolean hadAdapter = this.listAdapter != null;
        this.listAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
            // The adapter is only remembered when there is no view yet, and it is reattached
            // in onCreateView.
            if (!listShownOnce && !hadAdapter) {
                setListShown(true);
            }

        }
    }

    public void setEmptyText(CharSequence text) {
        if (emptyTextView != null) {
            emptyTextView.setText(text);
        }
    }

    /**
     * Control whether list is shown.
     * When the list is hidden, the empty text and progress indicator are shown.
     *
     * @param isListShown whether to show the list.
     */
    public void setListShown(boolean isListShown) {
        if (listView != null) {
            // The empty text and the progress view are shown and hidden together, so both are
            // visible whenever the list is hidden.
            listView.setVisibility(isListShown ? View.VISIBLE : View.GONE);
        }
        if (emptyTextView != null) {
            emptyTextView.setVisibility(isListShown ? View.GONE : View.VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(isListShown ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called when the search query changes.
     */
    protected void onSearchTextChanged(String query) {
        //override me
    }

    /**
     * Called when an item in the list is clicked.
     */
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        //override me
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    /**
     * Sets whether or not to display a search view in the action bar.
     * Defaults to false
     *
     * @param searchEnabled should search be enabled on the list view
     */
    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BaseListFragment.this.onListItemClick((AbsListView) parent, v, position, id);
            }
        };
        View view = inflater.inflate(getLayoutResId(), container, false);
        listView = (AbsListView) view.findViewById(R.id.base_list_list);
        // Nested scrolling lets the list work with a collapsing toolbar in the host.
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(listView, true);

        emptyTextView = (TextView) view.findViewById(R.id.base_list_empty_text);
        progressView = view.findViewById(R.id.base_list_progress);
        if (listAdapter != null) {
            listView.setAdapter(listAdapter);
            setListShown(true);
        }
        // The click is routed through onListItemClick, so subclasses only override that.
        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The references are dropped so the old view hierarchy is not kept after it is destroyed.
        this.listView = null;
        this.listShownOnce = false;
        this.itemClickListener = null;
        // Hide the keyboard before the back pressed
        if (searchView != null) {
            // The keyboard is hidden before super tears down the view, while the search view is
            // still attached.
            UiUtils.hideKeyboard((View) searchView);
        }
        super.onDestroyView();
    }

    public void closeSearch() {
        ((MainTabActivity)getActivity()).setBottomBarVisible(true);
        searchView.clearText();
        searchView.setCancelButtonVisible(false);
        searchView.setExpanded(false, false);
        setScrollingEnabled(true);
        onSearchToggled(false);
    }

    public boolean isSearchActive() {
        return searchView != null && !searchView.isInputHidden();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (this.isSearchEnabled()) {
            inflater.inflate(R.menu.global_search_menu, menu);

            MenuItem searchItem = menu.findItem(R.id.menu_search);

            searchView = (GlobalSearchView) searchItem.getActionView();
            searchView.setSearchListener(searchListener);
            searchView.setQueryHint(getActivity().getString(R.string.menu_search));
            searchView.setExpanded(isSearchIconEnabled(), isSearchTextEnabled());
            // Scrolling is allowed only while the search input is hidden, so the toolbar stays put
            // while the user types.
            setScrollingEnabled(searchView.isInputHidden());
            searchView.setSearchIconClickListener(v -> {
                //hide the bottom bar
                boolean visible = false;
                ((MainTabActivity)getActivity()).setBottomBarVisible(visible);
                setScrollingEnabled(searchView.isInputHidden());

                // The hidden state is read after the bar changes; a hidden input means this click
                // opens search, so the old query is cleared first.
                boolean wasHidden = searchView.isInputHidden();
                if(wasHidden) { 
                    searchView.clearText();
                }
                onSearchToggled(!wasHidden);
            });
        }

    }

    @Override
    public boolean handleBackPress(int keyCode) {
        if (searchView != null && !searchView.isInputHidden()) {
            closeSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Hosts other than TabFragmentActivity are cast to MainTabActivity, so any other host type
        // throws here.
        if (getActivity() instanceof TabFragmentActivity) {
            setHeaderVisible(true);
        } else {
            ((MainTabActivity)getActivity()).resetToolbar();
        }
        if (searchView != null) {
            setScrollingEnabled(searchView.isInputHidden());
            // The listener is attached again on resume to keep callbacks aimed at this fragment.
            searchView.setSearchListener(searchListener);
        }
    }

    @Override
    public String getScreenName() {
        return "list";
    }

    /**
     * Override this method to display a layout of your choice.
     * <br>
     * <b>NOTE:</b> The layout used should contain an {@link android.widget.AbsListView} with
     * an id of "base_list_list" and may contain a {@link android.widget.TextView} with an id
     * of "base_list_empty_text" and a progress view with an id of "base_list_progress".
     *
     * @return Resource layout to display.
     */
    public int getLayoutResId() {
        return R.layout.exception_eating_list_view;
    }

    @Override
    public boolean hasSearch() {
        return true;
    }

    protected boolean isTitleVisible() {
        return false;
    }

    protected boolean isSearchIconEnabled() {
        return false;
    }

    protected boolean isSearchTextEnabled() {
        return false;
    }

    /**
     * Fires when search is toggled via the search icon.
     *
     * @param open Whether the search view is open/visible.
     */
    protected void onSearchToggled(boolean open) {
    }

    protected boolean isSearchShowing() {
        return searchView != null && !searchView.isInputHidden();
    }

    /**
     * Build a MetricBuilder for searching. Includes the search text and number of results found.
     * @param cursor Cursor with search results.
     * @param searchView Search view that was used.
     * @param searchEvent What kind of search event this is.
     */
    protected MetricBuilder createSearchAnalytics(Cursor cursor, GlobalSearchView searchView, String searchEvent) {
        // Analytics are built only when the search text is not blank; otherwise this returns null
        // and callers must check for it.
        if (searchView != null && org.apache.commons.lang3.StringUtils.isNotEmpty(searchView.getText())) {
            return createSearchEvent(cursor, searchView.getText(), searchEvent);
        }
        return null;
    }

    protected MetricBuilder createSearchEvent(Cursor cursor, String queryText, String searchEvent) {
        if (TextUtils.isEmpty(queryText)) {
            return null;
        }
        // A null cursor counts as zero results instead of failing.
        int resultCount = cursor != null ? cursor.getCount() : 0;
        return MetricBuilder.create().withMetricType("action")
                .withIdentifier(searchEvent)
                .withProperty("View", (Object) getScreenName())
                .withProperty("Text", (Object) queryText)
                .withProperty("Count", Integer.valueOf(resultCount));
    }

}

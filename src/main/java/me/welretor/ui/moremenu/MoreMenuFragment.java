/*
 * Hosts the more menu: builds TabConfig items from the visible navigation tabs, keeps them keyed
 * by hash code in insertion order, and pushes them into a MoreMenuAdapter. Badge counts come from
 * setPendingItems, applied whenever the adapter is refreshed, or from updateBadge for a single
 * changed config. While resumed it listens for PlainEvent to reload. It also places a search view
 * in the activity toolbar whose clicks open the global search screen. The host activity must be a
 * MainTabActivity.
 */
package me.welretor.ui.moremenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.activity.MainTabActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.bottombar.TabConfig;
import me.welretor.events.PlainEvent;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.NavTab;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.GlobalSearchFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.GlobalSearchView;
import me.welretor.views.navigation.TabNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreMenuFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private MoreMenuAdapter adapter;
    /**
     * Keyed by TabConfig.hashCode so badge updates can find the matching item. LinkedHashMap keeps
     * the navigator's order for display, and among configs with equal hashes only the last one is
     * kept.
     */
    private Map<Integer, TabConfig> itemsByHash = new LinkedHashMap<Integer, TabConfig>();
    /**
     * Badge counts to copy onto freshly loaded items; they are kept so that a reload through
     * onEvent reapplies them.
     */
    private List<TabConfig> pendingItems;
    private GlobalSearchView searchView;

    public void setPendingItems(List<TabConfig> pendingItems) {
        this.pendingItems = pendingItems;
    }

    /**
     * Needs the adapter, so it only works after onCreateView has run refreshAdapter. A config with
     * no matching hash still triggers a list refresh, just without changes.
     */
    public void updateBadge(TabConfig modifiedTabConfig) {
        Integer hashCode = modifiedTabConfig.hashCode();
        if (itemsByHash.get(hashCode) != null)
            itemsByHash.get(hashCode).setBadgeCount(modifiedTabConfig.getBadgeCount());
        adapter.setItems(new ArrayList(itemsByHash.values()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainTabActivity activity = (MainTabActivity) getActivity();
        loadMenuItems();
        searchView = new GlobalSearchView(activity);
        setupSearch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlainEvent event) {
        loadMenuItems();
        refreshAdapter();
    }

    private void loadMenuItems() {
        // Cleared first so that items dropped from the visible tabs disappear on reload.
        itemsByHash.clear();
        MainTabActivity activity = (MainTabActivity) getActivity();
        List<NavTab> tabs = CloudConfigFileManager.getVisibleItems((MainTabActivity) getActivity());
        // With no visible tabs the map stays empty, and the menu shows only the profile card and
        // footer.
        if (tabs != null) {
            TabNavigator navigator = new TabNavigator(tabs, activity, MainTabActivity.BottomBarMode.MORE_MENU);
            List<TabConfig> configs = navigator.createItems();
            for (TabConfig tabConfig : configs) {
                itemsByHash.put(tabConfig.hashCode(), tabConfig);
            }
        }
    }

    private void refreshAdapter() {
        // apply badge counts of pending items to the loaded menu items
        if (pendingItems != null && pendingItems.size() > 0) {
            for (TabConfig config : pendingItems) {
                Integer hashCode = config.hashCode();
                if (itemsByHash.get(hashCode) != null)
                    itemsByHash.get(hashCode).setBadgeCount(config.getBadgeCount());
            }
        }
        // A new list copy is handed over so the adapter never holds the map's live values view.
        List<TabConfig> modifiedItemList = new ArrayList<>(itemsByHash.values());
        // The first call, from onCreateView, creates and attaches the adapter; later calls reuse
        // it and notify.
        if (recyclerView.getAdapter() == null) {
            adapter = new MoreMenuAdapter(modifiedItemList, getActivity());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(modifiedItemList);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.more_menu_recyclerview, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshAdapter();
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        trackView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so PlainEvents posted while paused are not received here.
        EventBus.getDefault().register(this);
        MainTabActivity activity = (MainTabActivity) getActivity();
        Toolbar toolbar = activity.getToolbar();
        activity.removeToolbarViews();
        toolbar.addView(searchView);
        setHeaderVisible(false);
        setNavigationEnabled(false);
        setScrollingEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

    }

    protected void setupSearch() {
        // Touching the field does not give it focus, so a tap is handled by the click listener,
        // which opens the search screen.
        searchView.getSearchInputView().setFocusableInTouchMode(false);
        searchView.setSearchIconClickListener(this::onSearchIconClick);
        searchView.setSearchTextViewClickListener(this::onSearchTextClick);

        searchView.setQueryHint(getActivity().getString(R.string.menu_search));
    }

    private void onSearchIconClick(View view) {
        showItemList();
        // The icon path also expands the search view; tapping the text only opens the list.
        searchView.setExpanded(true, false);
    }

    private void onSearchTextClick(View view) {
        showItemList();
    }

    protected void showItemList() {
        MainTabActivity activity = (MainTabActivity) getActivity();
        // The bottom bar is hidden while the global search fragment is shown.
        activity.setBottomBarVisible(false);
        activity.showFragment(new GlobalSearchFragment());
    }

    private void trackView() {
        MetricBuilder builder = MetricBuilder.forMetricAndIdentifier("view", "moreButtonMenu");
        builder.send();
    }
}

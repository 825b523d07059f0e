package me.welretor.views.navigation;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.api.FeatureType;
import me.welretor.bottombar.TabConfig;
import me.welretor.bottombar.TabListener;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.AppBundle;
import me.welretor.model.NavTab;
import me.welretor.ui.MicroAppItem;
import me.welretor.ui.moremenu.MoreMenuFragment;
import me.welretor.ui.util.ScreenFactory;
import me.welretor.util.CloudConfigFileManager;

/**
 * Turns the event's nav tabs into the items of the main screen's navigation: the tabs of the bottom
 * bar (TAB_BAR), or the entries of the "more" menu (MORE_MENU). The bar holds at most MAX_TABS
 * tabs; with more, it holds the first MAX_TABS - 1 and a "more" tab that shows the menu of the
 * rest. Selecting a bar tab shows its screen as the main screen's content; selecting a menu entry
 * opens its screen on top. Screens that are activities are started either way.
 */
public class TabNavigator {

    public static final int MAX_TABS = 5;
    /**
     * Stands in the url slot of the "more" tab's TabConfig.
     */
    private static final String MORE_KEY = "dd://more/";

    private final List<NavTab> tabs;
    private final MainTabActivity activity;
    private final MainTabActivity.BottomBarMode mode;

    public TabNavigator(List<NavTab> tabs, MainTabActivity activity, MainTabActivity.BottomBarMode mode) {
        this.tabs = tabs;
        this.activity = activity;
        this.mode = mode;
    }

    public List<TabConfig> createItems() {
        AppBundle bundle = CloudConfigFileManager.loadConfig(activity);
        List<TabConfig> items = new ArrayList<>();
        for (NavTab tab : selectTabs()) {
            // One screen per item, made here and reused on every selection of that tab.
            final MicroAppItem screen = ScreenFactory.createScreen(activity, tab, bundle);
            items.add(new TabConfig(resolveIconUri(tab), tab.getTitle(), tab.getUrl(), tab.getIconType(),
                    new TabListener() {
                        @Override
                        public void onTabSelected() {
                            open(screen);
                        }
                    }));
        }
        // Added last, so the bar never exceeds MAX_TABS items: 7 tabs give tabs 0 to 3 and "more".
        if (mode == MainTabActivity.BottomBarMode.TAB_BAR && tabs.size() > MAX_TABS) {
            items.add(new TabConfig(android.R.drawable.ic_menu_more, activity.getString(R.string.more), MORE_KEY,
                    new TabListener() {
                        @Override
                        public void onTabSelected() {
                            activity.setResumeHandler(new MoreMenuFragment());
                        }
                    }));
        }
        return items;
    }

    /**
     * The tabs this mode shows, in the configured order.
     */
    private List<NavTab> selectTabs() {
        boolean overflowing = tabs.size() > MAX_TABS;
        List<NavTab> selected = new ArrayList<>();
        if (mode == MainTabActivity.BottomBarMode.TAB_BAR) {
            // Copied, so the caller never holds a view of tabs; 7 tabs give indices 0 to 3.
            selected.addAll(overflowing ? tabs.subList(0, MAX_TABS - 1) : tabs);
            return selected;
        }
        // The menu leaves out what the bar already shows, and never lists itself.
        boolean barShowsFirstTabs = activity.getBarMode() == MainTabActivity.BottomBarMode.TAB_BAR && overflowing;
        for (int i = barShowsFirstTabs ? MAX_TABS - 1 : 0; i < tabs.size(); i++) {
            NavTab tab = tabs.get(i);
            if (tab.getMicroAppRequest().getFeatureType() != FeatureType.MORE_MENU) {
                selected.add(tab);
            }
        }
        return selected;
    }

    private void open(MicroAppItem screen) {
        // An activity screen is started whichever the mode; only fragments depend on it.
        if (screen.isActivity()) {
            activity.startActivity(screen.createIntent(activity));
        } else if (mode == MainTabActivity.BottomBarMode.TAB_BAR) {
            activity.setResumeHandler(screen.getOrCreateFragment(false));
        } else {
            activity.startActivity(TabFragmentActivity.createIntent(activity, screen));
        }
    }

    /**
     * The tab's icon as cached from the event configuration, or null when it is not cached.
     */
    private String resolveIconUri(NavTab tab) {
        String fileName = CloudConfigFileManager.resolveImageFileName(activity,
                CloudConfigFileManager.ImageKind.GRID, tab.getIcon());
        // The icon file must already be cached; otherwise null, never a URI to a file not there.
        if (fileName == null || !activity.getFileStreamPath(fileName).exists()) {
            return null;
        }
        return Uri.fromFile(activity.getFileStreamPath(fileName)).toString();
    }
}

package me.welretor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

import me.welretor.bottombar.ToolBar;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.NavTab;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.navigation.TabNavigator;

/**
 * The main screen of an event, opened when onboarding ends, and the base of TabFragmentActivity
 * and the other screens. Its content is one fragment in R.id.root_container (a
 * DDContentFragmentContainer); the toolbar title and subtitle belong to the fragment shown.
 */
public class MainTabActivity extends ToolbarActivity
        implements DefaultHardwareBackBtnHandler, DDBeaconManager.LocationPermissionCallback {

    /**
     * How the screen was reached: from the bottom bar of event tabs, or from the "more" menu.
     */
    public enum BottomBarMode {
        TAB_BAR,
        MORE_MENU
    }

    /**
     * Stays TAB_BAR unless a subclass changes it.
     */
    protected BottomBarMode barMode = BottomBarMode.TAB_BAR;

    /**
     * The bottom bar of event tabs; setupBottomBar provides it, null while there is none.
     */
    protected View bottomBar;

    public static Intent newIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, MainTabActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        return intent;
    }

    @Override
    protected void initViews() {
        inflateDefaultToolbar();
        // The toolbar is set up before the bottom bar.
        setupBottomBar();
    }

    /**
     * Builds the bottom bar from the event's visible nav tabs (views.navigation.TabNavigator) and
     * shows the first tab's screen.
     */
    protected void setupBottomBar() {
        List<NavTab> tabs = CloudConfigFileManager.getVisibleItems(this);
        // With no visible tabs no bar is shown and bottomBar stays null, so the visibility setters
        // do nothing.
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        ToolBar bar = findViewById(R.id.bottom_bar);
        bar.setIconColor(UiUtils.getBrandColor(this));
        // Items are always built in TAB_BAR mode, whatever barMode holds.
        bar.addTabs(new TabNavigator(tabs, this, BottomBarMode.TAB_BAR).createItems());
        bar.setVisibility(View.VISIBLE);
        // Assigned only after the bar is filled and visible.
        bottomBar = bar;
        // Index 0 always exists here because tabs was checked to be non-empty.
        bar.selectTab(0);
    }

    /**
     * The fragment a subclass shows when it is started; null when it has none.
     */
    protected Fragment createDefaultFragment() {
        return null;
    }

    /**
     * Shows the fragment as the screen's content, tagged MAIN_FRAGMENT.
     */
    public void setResumeHandler(Fragment fragment) {
        // Does nothing while redirecting or when no fragment is given.
        if (isRedirecting() || fragment == null) {
            return;
        }
        // Allows committing after the state has been saved, but the replacement can then be lost
        // if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, fragment, "MAIN_FRAGMENT")
                .commitAllowingStateLoss();
    }

    /**
     * Shows the fragment over the current content; back returns to the content.
     */
    public void showFragment(Fragment fragment) {
        // Unlike setResumeHandler, the fragment is untagged and goes on the back stack, so
        // getRootFragment does not find it. commit() throws if the state is already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public Fragment getRootFragment() {
        return getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
    }

    public BottomBarMode getBarMode() {
        return barMode;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides both the toolbar and the bottom bar.
     */
    public void setNavigationVisible(boolean visible) {
        if (toolbar != null) {
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        setBottomBarVisible(visible);
    }

    public void inflateDefaultToolbar() {
        applyActionBarColor();
    }

    /**
     * Drops what fragments added to the toolbar and restores its default look and title.
     */
    public void resetToolbar() {
        removeToolbarViews();
        inflateDefaultToolbar();
        setShowTitleEnabled(true);
    }

    /**
     * Removes the views fragments added to the toolbar (search views, spinners); the toolbar's own
     * title, navigation, logo and menu views stay.
     */
    public void removeToolbarViews() {
        if (toolbar == null) {
            return;
        }
        // Iterates backwards so that removing a child does not shift the indices still to be
        // visited.
        for (int i = toolbar.getChildCount() - 1; i >= 0; i--) {
            View child = toolbar.getChildAt(i);
            // Any TextView, ImageButton, ImageView or ActionMenuView is kept, including ones a
            // fragment added.
            if (!(child instanceof TextView || child instanceof ImageButton
                    || child instanceof ImageView || child instanceof ActionMenuView)) {
                toolbar.removeViewAt(i);
            }
        }
    }

    public void removeToolbarLayout() {
        removeToolbarViews();
    }

    /**
     * Prepares the toolbar for a people list, whose spinner takes the place of the title.
     */
    public void inflatePersonToolbar() {
        removeToolbarViews();
        setShowTitleEnabled(false);
    }

    public void setTitleText(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public String getTitleText() {
        if (toolbar != null && toolbar.getTitle() != null) {
            return toolbar.getTitle().toString();
        }
        // Returns an empty string, never null, when there is no toolbar or no title.
        return "";
    }

    public void setSubtitleText(String txt) {
        if (toolbar != null) {
            toolbar.setSubtitle(txt);
        }
    }

    public void setSubtitleRes(int resId) {
        if (toolbar != null) {
            toolbar.setSubtitle(resId);
        }
    }

    public void setTabTitle(String title) {
        setTitleText(title);
    }

    public String getTabTitle() {
        return getTitleText();
    }

    public void setTabSubtitle(String subtitle) {
        setSubtitleText(subtitle);
    }

    public void setShowTitle(boolean showTitle) {
        setShowTitleEnabled(showTitle);
    }

    /**
     * The connection to the server was lost (error code 1000): the no-network message shows.
     */
    public void handleSessionExpired() {
        showDefaultNoNetworkMessage();
    }

    public void handleSessionActive() {
        hideNoNetworkMessage();
    }

    public void startBeaconMonitoring() {
        DDBeaconManager.INSTANCE.setApplication(getApplication());
        DDBeaconManager.INSTANCE.startObserving(this, this);
    }

    @Override
    public void onAskForLocationPermission() {
        // 125 is the request code that onRequestPermissionsResult checks, so both must stay the
        // same.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 125);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because only one permission is requested.
        if (requestCode == 125 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DDBeaconManager.INSTANCE.refresh();
        }
    }

    /**
     * Called by React screens when they do not handle back themselves.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        // super is called rather than onBackPressed(), so an override of onBackPressed in this
        // class or a subclass is not entered again.
        super.onBackPressed();
    }
}

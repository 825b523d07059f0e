package me.welretor.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import me.welretor.AppPreferences;
import me.welretor.analytics.SessionTracker;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;

/**
 * Base AppCompatActivity that implements Toolbar.
 */
public abstract class ToolbarActivity extends SessionTimeoutActivity {

    protected Toolbar toolbar;
    protected Menu optionsMenu;
    protected SessionTracker analytics;

    /**
     * Converts an Intent to a Parcelable bundle with only data and extras moved over
     */
    public static Bundle getBundleFromIntent(Intent intent) {
        // Always returns a bundle, empty for a null intent, so callers can call putAll on it
        // without a null check.
        Bundle bundle = new Bundle();
        if (intent == null) {
            return bundle;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            // The data URI is stored under "_uri" because a bundle has no separate data slot;
            // getIntentFromBundle reverses this.
            bundle.putParcelable("_uri", uri);
        }

        if (intent.getExtras() != null) {
            // Extras are copied after the URI, so an extra named "_uri" replaces the stored data
            // URI.
            bundle.putAll(intent.getExtras());
        }
        return bundle;
    }

    /**
     * Converts a bundle back to an intent, restoring the data uri and the extras
     */
    public static Intent getIntentFromBundle(Bundle bundle) {
        // Always returns an intent, empty when the bundle is null.
        Intent intent = new Intent();
        if (bundle == null) {
            return intent;
        }

        Uri uri = bundle.getParcelable("_uri");
        if (uri != null) {
            intent.setData(uri);
        }

        // All entries are copied as extras, then "_uri" is removed so the data URI does not also
        // show up as an extra.
        intent.putExtras(bundle);
        intent.removeExtra("_uri");
        return intent;
    }

    public void applyActionBarColor() {
        // Uses the stored primary color, falling back to the action_bar_background resource when
        // it is missing or cannot be parsed.
        String barTextColor = AppPreferences.getPrimaryColor(this);
        int color = UiUtils.parseColorOrFallback(barTextColor, R.color.action_bar_background, this);
        // Assumes an action bar exists; onCreate only calls this after setSupportActionBar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    protected abstract void initViews();

    /**
     * Set the action bar title
     *
     * @param resId string resource to use for title
     */
    public void setActionBarTitleRes(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    /**
     * Set the action bar title
     *
     * @param newTitle text to use for title
     */
    public void setActionBarTitle(String newTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(newTitle);
        }
    }

    /**
     * Set the subtitle on the actionbar
     */
    public void setActionBarSubtitle(String newSubtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(newSubtitle);
        }
    }

    /**
     * Show the action bar
     */
    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Hide the action bar
     */
    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Set to true if home icon should be shown. Home is otherwise  known as the app icon.
     */
    public void setShowHomeEnabled(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(show);
        } else {
            Logger.error("setDisplayShowHomeEnabled: ActionBar is null");
        }
    }

    /**
     * Set to true if back arrow should be shown instead of app icon.  Home should also be enabled.
     */
    public void setHomeAsUpEnabled(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        } else {
            Logger.error("setDisplayHomeAsUpEnabled: ActionBar is null");
        }
    }

    /**
     * Sets the action bar display options that show the back arrow.  If no action bar exists, logs it.
     */
    public void showBackArrow() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(14);
        } else {
            Logger.error("showBackArrow: ActionBar is null");
        }
    }

    /**
     * Shows the title(s) on the action bar.  If no action bar exists, logs it.
     */
    public void setShowTitleEnabled(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(show);
        } else {
            Logger.error("setDisplayShowTitleEnabled: ActionBar is null");
        }
    }

    /**
     * Shows or hides the toolbar's title, the header a search view takes the place of.
     */
    public void setHeaderVisible(boolean visible) {
        setShowTitleEnabled(visible);
    }

    /**
     * Shows or hides the back arrow that navigates up.
     */
    public void setNavigationEnabled(boolean enabled) {
        setHomeAsUpEnabled(enabled);
    }

    /**
     * Lets the toolbar scroll away with the content, where it sits in an AppBarLayout.
     */
    public void setScrollingEnabled(boolean scrollable) {
        if (toolbar != null && toolbar.getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(scrollable
                    ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    : 0);
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * Swaps the refresh icon to a progress animation, or back again
     *
     * @param show True if you want to show the progress animation, false otherwise
     */
    public void showRefreshProgress(boolean show) {
        // Does nothing until the options menu has been created, or when it has no refresh item.
        if (optionsMenu == null) {
            return;
        }
        MenuItem menuItem = optionsMenu.findItem(R.id.menu_refresh);
        if (menuItem != null) {
            if (show) {
                menuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                menuItem.setActionView(null);
            }
        }
    }

    public void showNoNetworkMessage(String message) {
        // Does nothing when the layout has no no-network fragment.
        NoNetworkConnectionFragment noNetworkConnectionFragment = (NoNetworkConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.no_network_connection_fragment);
        if (noNetworkConnectionFragment != null) {
            noNetworkConnectionFragment.showContainer();
            noNetworkConnectionFragment.setErrorMessage(message);
        }
    }

    public void showDefaultNoNetworkMessage() {
        // A null message is passed as the request for the default text.
        showNoNetworkMessage(null);
    }

    public void hideNoNetworkMessage() {
        NoNetworkConnectionFragment noNetworkConnectionFragment = (NoNetworkConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.no_network_connection_fragment);
        if (noNetworkConnectionFragment != null) {
            noNetworkConnectionFragment.hideContainer();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the tracker exists even when creation stops early for a
        // redirect.
        analytics = SessionTracker.getInstance(this);
        super.onCreate(savedInstanceState);
        // While redirecting to onboarding, no layout or toolbar is set up, so toolbar stays null.
        if (isRedirecting()) {
            return;
        }
        setContentView(getLayoutResId());

        toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar before the color is applied and
        // subclasses initialise their views.
        setSupportActionBar(toolbar);
        applyActionBarColor();
        initViews();
    }

    @Override
    public void setContentView(int id) {
        // Inflates with a null parent, so the layout root's layout parameters are not applied.
        final View view = getLayoutInflater().inflate(id, null);
        setContentView(view);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Going to the background is reported only in release builds, while coming to the
        // foreground is always reported.
        if (ImageUtils.isReleaseBuild()) {
            analytics.onBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.onForeground();
    }

    protected int getLayoutResId() {
        return R.layout.base_fragment_container;
    }
}

/*
 * Hosts a single fragment in a MainTabActivity frame without a bottom bar. onCreate chooses the
 * fragment from three sources in order: createDefaultFragment, a serialized MicroAppItem under
 * "MicroApp" as built by createIntent, or a class name in the extras that is instantiated by
 * reflection. title2 gathers a title from the fragment's TITLE argument or the micro app label and
 * is applied in onPostCreate after the back arrow is shown. Back and up navigation finish the
 * activity unless the hosted fragment handles the back press itself.
 */
package me.welretor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.ContentScreenFragment;
import me.welretor.ui.MicroAppItem;
import me.welretor.ui.TabbedPagerFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Standard activity used for starting fragments that launch a tab bar
 */
public class TabFragmentActivity extends MainTabActivity {

    /**
     * Set only when the fragment comes from a MicroAppItem in the extras.
     */
    protected MicroAppItem microApp;
    /**
     * Read in onPostCreate; stays null unless a TITLE argument or a micro app label was found.
     */
    private String title2;

    /**
     * Creates the intent from the given MicroApp to be used for launching the activity
     */
    public static Intent createIntent(Context context, MicroAppItem microApp) {
        Intent intent = new Intent(context, TabFragmentActivity.class);

        Bundle b = new Bundle();
        // onCreate reads it back under the same key, so MicroAppItem must be Serializable.
        b.putSerializable("MicroApp", microApp);
        intent.putExtras(b);

        return intent;
    }

    /**
     * Left empty, so no bottom bar is built here.
     */
    @Override
    protected void setupBottomBar() {
        // No implementation
    }

    @Override
    public void inflateDefaultToolbar(){
        // The colour is applied as the toolbar background without a null check, so this must run
        // after toolbar has been assigned.
        int barTextColor = UiUtils.getActionBarColor(this);
        toolbar.setBackgroundColor(barTextColor);
    }

    @Override
    public void setTitleText(String title) {
        // Updates the superclass title as well as the support action bar, which may be absent.
        super.setTitleText(title);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public String getTitleText() {
        // Toolbar first, then action bar. Example: toolbar title empty, action bar "Events", so
        // the result is "Events"; with both empty it is "".
        if (toolbar != null) {
            CharSequence title = toolbar.getTitle();
            if (StringUtils.isNotEmpty(title)) {
                return title.toString();
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            CharSequence title = actionBar.getTitle();
            if (StringUtils.isNotEmpty(title)) {
                return title.toString();
            }
        }
        return "";
    }

    @Override
    public void setSubtitleText(final String txt) {
        // Does nothing when no toolbar has been found.
        if (toolbar != null) {
            toolbar.setSubtitle(txt);
        }
    }

    @Override
    public void setSubtitleRes(final int resId) {
        if (toolbar != null) {
            toolbar.setSubtitle(resId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When not redirecting, super.onCreate sets the layout and toolbar before the fragment is
        // chosen.
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // A non-null default fragment takes precedence; the intent's extras are only searched when
        // it is null.
        Fragment fragment = createDefaultFragment();

        if (fragment != null) {
            Bundle fragBundle = fragment.getArguments();

            // Fragment created from class type
            if (fragBundle == null) {
                fragBundle = new Bundle();
            } else {
                // Store our Title if provided
                if (fragBundle.containsKey("TITLE")) {
                    this.title2 = fragBundle.getString("TITLE");
                }
            }
            // Merged after TITLE is read, so an intent extra named TITLE replaces the argument
            // while title2 keeps the fragment's own value. The data uri travels as "_uri".
            fragBundle.putAll(getBundleFromIntent(getIntent()));

            fragment.setArguments(fragBundle);

            setResumeHandler(fragment);
        } else if (bundle != null && bundle.getSerializable("MicroApp") != null) {
            // Fragment/Microapp used
            this.microApp = (MicroAppItem) bundle.getSerializable("MicroApp");
            // Guards against a null returned by the cast.
            if(this.microApp != null) {
                this.title2 = this.microApp.getLabel();
                fragment = this.microApp.getOrCreateFragment(false);

                setResumeHandler(fragment);
            }
        } else if(bundle != null && bundle.containsKey("FRAGMENT_CLASS_NAME_PARAM ")) {
            // Handle fragments created using class information
            // as opposed to a MicroApp instance
            Bundle fragBundle = new Bundle();
            // Copies every extra, including the class-name entry, but not the intent's data uri.
            fragBundle.putAll(bundle);
            try {
                // Needs a public no-argument constructor; any failure is logged and leaves
                // fragment unset.
                fragment = (Fragment) Class.forName(bundle.
                        getString("FRAGMENT_CLASS_NAME_PARAM ")).newInstance();
                fragment.setArguments(fragBundle);

                setResumeHandler(fragment);
            } catch (Exception e) {
                Logger.error("Error creating fragment from class parameters");
            }
        } else {
            Logger.error("MicroApp or Fragment Class name not provided");
        }

        // Set whichever branch ran, including the ones that logged an error.
        barMode = MainTabActivity.BottomBarMode.MORE_MENU;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        showBackArrow();

        // Applied only when non-empty, so a blank label keeps the existing title.
        if (StringUtils.isNotEmpty(title2)) {
            setTitleText(title2);
        }
    }

    @Override
    public void resetToolbar() {
        // No implementation
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance; home finishes the activity and any other unhandled
        // item returns false.
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    @Override
    public void onBackPressed() {
        // A ContentScreenFragment is unwrapped to its content. Then a BaseFragment gets
        // handleBackPress(4), then a ReactPluginFragment gets its own handleBackPress. finish runs
        // only if neither claims the press.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        if (fragment instanceof ContentScreenFragment) {
            fragment = ((ContentScreenFragment) fragment).getContentFragment();
        }
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).handleBackPress(4)) {
            if (!(fragment instanceof ReactPluginFragment) || !((ReactPluginFragment) fragment).handleBackPress()) {
                finish();
            }
        }
    }

    /**
     * Shows the given tab of the hosted fragment, when it is a tabbed pager.
     */
    public void selectTab(int index) {
        // Does nothing unless the root fragment is a TabbedPagerFragment.
        Fragment fragment = getRootFragment();
        if (fragment instanceof TabbedPagerFragment) {
            ((TabbedPagerFragment) fragment).selectTab(index);
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Closes this activity rather than running the default back handling.
        finish();
    }
}

package me.welretor.ui;

import me.welretor.activity.MainTabActivity;
import me.welretor.activity.ToolbarActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.Logger;

/**
 * Base fragment with helpers for the title, navigation and analytics.
 */
public class BaseFragment extends androidx.fragment.app.Fragment {

    /**
     * Replace the given Fragment in the current Activity and optionally add it to the back stack.
     *
     * @param fragment Fragment to be shown.
     * @param addToBackStack Whether to add this fragment to the back stack.
     */
    public void showFragment(androidx.fragment.app.Fragment fragment, boolean addToBackStack) {
        // Every call replaces whatever is in root_container and uses the same tag, so only one
        // fragment found by "MAIN_FRAGMENT" exists at a time.
        androidx.fragment.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.root_container, fragment, "MAIN_FRAGMENT");

        if (addToBackStack) {
            trans.addToBackStack("MAIN_FRAGMENT");
        }

        // The commit is asynchronous and is not allowed after the activity state has been saved.
        trans.commit();
    }

    /**
     * Propagate setDisplayShowTitleEnabled to parent activity.
     */
    public void setShowTitle(boolean showTitle) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // MainTabActivity handles titles itself; other hosts fall back to the support action bar,
        // and a missing bar only logs a warning.
        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).setShowTitle(showTitle);
        } else {
            androidx.appcompat.app.ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setDisplayShowTitleEnabled(showTitle);
            } else
                Logger.warn("setDisplayShowTitleEnabled: ActionBar is null");
        }
    }

    /**
     * Propagate setTitle to parent activity.
     */
    public void setActionBarTitle(CharSequence title) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).setTabTitle(title.toString());
        } else {
            androidx.appcompat.app.ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setTitle(title);
            } else
                Logger.warn("setTitle: ActionBar is null");
        }

    }

    /**
     * Propagate setTitle to parent activity.
     */
    public void setTitleResource(int resId) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof MainTabActivity) {
            // In MainTabActivity this sets the activity title rather than the tab title that
            // setActionBarTitle uses.
            activity.setTitle(resId);
        } else {
            androidx.appcompat.app.ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setTitle(resId);
            } else
                Logger.warn("setTitle: ActionBar is null");
        }
    }

    /**
     * Propagate getTitle to parent activity.
     */
    public CharSequence getTitle() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof MainTabActivity) {
            return ((MainTabActivity) activity).getTabTitle();
        } else {
            androidx.appcompat.app.ActionBar ab = getActionBar();
            if (ab != null) {
                return ab.getTitle();
            } else
                Logger.warn("getTitle: ActionBar is null");
        }

        // Null is returned when the host has no action bar, so callers must handle a missing
        // title.
        return null;
    }

    protected void setTitleFromResource(int resId){
        setTitleText(getString(resId));
    }

    /**
     * Propagate setSubtitle to parent activity.
     */
    public void setSubtitle(CharSequence subtitle) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).setTabSubtitle(subtitle.toString());
        } else {
            androidx.appcompat.app.ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setSubtitle(subtitle);
            } else
                Logger.warn("setSubtitle: ActionBar is null");
        }
    }

    /**
     * Hide app header and navigation.
     */
    public void hideNavigation() {
        // getActivity() is null while detached; these helpers then do nothing instead of throwing.
        if (getActivity() != null) {
            if (getActivity() instanceof MainTabActivity) {
                ((MainTabActivity) getActivity()).setNavigationVisible(false);
            } else if (getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).hideActionBar();
            }
        }
    }

    /**
     * Enable or disable navigation.
     */
    public void setNavigationEnabled(boolean enabled) {
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setNavigationEnabled(enabled);
        }
    }

    /**
     * Hide or show the app header/navigation bar in the main activity
     *
     * @param visible - whether or not the header bar should be visible
     */
    public void setHeaderVisible(boolean visible) {
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setHeaderVisible(visible);
        }
    }

    public void setScrollingEnabled(boolean scrollable) {
        // instanceof already rejects null, so the null check adds nothing extra.
        if (getActivity() != null && getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setScrollingEnabled(scrollable);
        }
    }

    /**
     * Re-shows navigation after hide navigation has been called
     */
    public void showNavigation() {
        if (getActivity() != null) {
            if (getActivity() instanceof MainTabActivity) {
                ((MainTabActivity) getActivity()).setNavigationVisible(true);
            } else if (getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).showActionBar();
            }
        }
    }

    public String getScreenName() {
        // Null disables view analytics; subclasses return a name to opt in.
        return null;
    }

    public void onResume() {
        super.onResume();
        String title = null;

        // A TITLE argument overrides the current title on every resume, and without one the title
        // is left as it was.
        if (getArguments() != null)
            title = getArguments().getString("TITLE");
        
        //Don't want to lose the default title if there isn't one for the fragment
        if (title != null) {
            setTitleText(title);
        }

        // A view metric is sent on each resume, not just on first creation, so returning to the
        // screen counts again.
        sendViewAnalytics();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void sendViewAnalytics() {
        if (getScreenName() != null) {
            MetricBuilder.create().withMetricType("view")
                    .withIdentifier(getScreenName()).send();
        }
    }

    protected androidx.appcompat.app.ActionBar getActionBar() {
        // The cast assumes every host is an AppCompat activity; any other host throws
        // ClassCastException here.
        if (getActivity() != null && ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            return ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }

    /**
     * Hosts that are neither MainTabActivity nor ToolbarActivity ignore the title.
     */
    protected void setTitleText(String text) {
        if (getActivity() != null) {
            if (getActivity() instanceof MainTabActivity) {
                ((MainTabActivity) getActivity()).setTabTitle(text);
            } else if (getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).setActionBarTitle(text);
            }
        }
    }

    protected void setSubtitleText(String text) {
        if (getActivity() != null) {
            if (getActivity() instanceof MainTabActivity) {
                ((MainTabActivity) getActivity()).setTabSubtitle(text);
            } else if (getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).setActionBarSubtitle(text);
            }
        }
    }

    /**
     * Called when the fragment is being shown.
     */
    public void onFragmentShown() {
    }

    /**
     * Override to handle back press event.
     *
     * @param keyCode
     * @return true if the event should be consumed.
     */
    public boolean handleBackPress(int keyCode) {
        return false;
    }

    /**
     * Indicate whether this fragment should have a search bar.
     */
    public boolean hasSearch() {
        return false;
    }
    
}

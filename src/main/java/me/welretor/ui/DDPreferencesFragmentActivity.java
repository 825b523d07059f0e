package me.welretor.ui;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Opens the settings screen in the tab shell; the TITLE extra becomes the toolbar title.
 */
public class DDPreferencesFragmentActivity extends TabFragmentActivity {

    /**
     * Builds a fresh SettingsFragment each time the shell asks.
     */
    @Override
    protected Fragment createDefaultFragment() {
        return new SettingsFragment();
    }
}

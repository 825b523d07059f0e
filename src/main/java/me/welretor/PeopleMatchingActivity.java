/*
 * Builds the launch intent for the people matching screen and supplies the fragment that the tab
 * shell shows as its content.
 */
package me.welretor;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.PeopleMatchingFragment;

/**
 * Opens people matching (interest selection) in the tab shell, outside onboarding.
 */
public class PeopleMatchingActivity extends TabFragmentActivity {

    /**
     * The intent carries no extras, so the only input the fragment gets here is the argument
     * passed to newInstance below.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, PeopleMatchingActivity.class);
    }

    @Override
    protected Fragment createDefaultFragment() {
        return PeopleMatchingFragment.newInstance(false);
    }
}

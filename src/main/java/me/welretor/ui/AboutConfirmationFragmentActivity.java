/*
 * The entry point for the about screen: newIntent returns an explicit intent with no extras, and
 * createDefaultFragment returns a new AboutFragment on each call.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class AboutConfirmationFragmentActivity extends TabFragmentActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, AboutConfirmationFragmentActivity.class);
    }

    @Override
    protected Fragment createDefaultFragment() {
        return new AboutFragment();
    }
}

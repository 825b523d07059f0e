/*
 * Hosts the attendee badge screen. The barcode format string travels from the launching intent
 * under "ARGS" into AttendeeBadgeFragment's arguments under the same key.
 */
package me.welretor.ui.attendeebadge;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class AttendeeBadgeFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context activityContext, String format) {
        Intent intent = new Intent(activityContext, AttendeeBadgeFragmentActivity.class);
        intent.putExtra("ARGS", format);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        // Stays null without an intent, and the fragment then reports its badge generation as
        // failed with a toast.
        String format = null;
        if (getIntent() != null) {
            format = getIntent().getStringExtra("ARGS");
        }
        return AttendeeBadgeFragment.newInstance(format);
    }
}

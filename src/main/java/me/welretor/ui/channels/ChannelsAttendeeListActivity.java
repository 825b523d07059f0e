/*
 * Starts the attendee picker. createIntent adds no extras, and createDefaultFragment returns a new
 * UserSearchFragment each time it is called.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Screen to pick the attendee to start a chat with.
 */
public class ChannelsAttendeeListActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ChannelsAttendeeListActivity.class);
    }

    @Override
    protected Fragment createDefaultFragment() {
        return new UserSearchFragment();
    }
}

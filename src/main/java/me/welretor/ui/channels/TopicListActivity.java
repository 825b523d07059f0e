/*
 * Starts the topic channel list. createIntent adds no extras, and createDefaultFragment returns a
 * new ChannelsFragment, which loads the stored channels and fetches them from the server itself.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.channels.list.ChannelsFragment;

/**
 * Screen with the list of topic channels.
 */
public class TopicListActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TopicListActivity.class);
    }

    @Override
    protected Fragment createDefaultFragment() {
        return new ChannelsFragment();
    }
}

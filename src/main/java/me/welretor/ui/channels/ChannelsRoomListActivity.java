/*
 * Hosts the channel room list as a tab activity whose default fragment is ChannelsHomeFragment,
 * and createIntent builds the explicit intent that opens it.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class ChannelsRoomListActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ChannelsRoomListActivity.class);
    }

    @Override
    protected Fragment createDefaultFragment() {
        return new ChannelsHomeFragment();
    }

}

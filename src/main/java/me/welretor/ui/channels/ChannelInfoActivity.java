/*
 * Builds the launch intent for a channel's info screen and supplies a new ChannelInfoFragment as
 * its default fragment. The extras use the keys roomId, TITLE, roomSessionId and hasJoined, the
 * same keys the fragment reads from its arguments.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Info screen of a topic channel.
 */
public class ChannelInfoActivity extends TabFragmentActivity {

    /**
     * Pass null as roomSessionId for a channel of no session, because the fragment shows its leave
     * button only in that case.
     */
    public static Intent newIntent(Context context, String roomId, String roomTitle, String roomSessionId, boolean hasJoined) {
        Intent intent = new Intent(context, ChannelInfoActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("TITLE", roomTitle);
        intent.putExtra("roomSessionId", roomSessionId);
        intent.putExtra("hasJoined", hasJoined);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        return new ChannelInfoFragment();
    }
}

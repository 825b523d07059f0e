package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.api.model.v2.room.Room;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.model.UserProfile;

/**
 * Chat screen. Opened for a person (createIntent with a sender) it shows the one-to-one room with
 * them, created on the way when roomId is empty; opened for a channel id it shows that topic
 * channel, as far as the channel cache knows it.
 */
public class MessagingActivity extends TabFragmentActivity {

    @Inject
    ChannelCacheManager cache;

    /**
     * The one-to-one room with sender; an empty roomId creates or finds it.
     */
    public static Intent createIntent(Context context, String roomId, int beginIndex, UserProfile sender) {
        // Only this overload sets "sender"; roomId may be empty, and beginIndex is read back with
        // a default of 0.
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("beginIndex", beginIndex);
        intent.putExtra("sender", sender);
        return intent;
    }

    /**
     * Same intent as createIntent with a sender.
     */
    public static Intent newIntent(Context context, String roomId, int beginIndex, UserProfile sender) {
        return createIntent(context, roomId, beginIndex, sender);
    }

    /**
     * The topic channel with this id.
     */
    public static Intent createIntent(Context context, String channelId) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra("roomId", channelId);
        // Without this marker, createDefaultFragment treats the id as a one-to-one room id.
        intent.putExtra("ARG_ROOM_TYPE", "TOPIC");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injected first: the default fragment is made during super.onCreate.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createDefaultFragment() {
        Intent intent = getIntent();
        String roomId = intent.getStringExtra("roomId");
        // Only an exact "TOPIC" opens a channel; any other intent, including one with no type,
        // opens a one-to-one room.
        if ("TOPIC".equals(intent.getStringExtra("ARG_ROOM_TYPE"))) {
            Room room = cache.getRoom(roomId);
            // A channel the cache does not hold yet opens with no title, not joined and zero
            // members.
            if (room == null) {
                return ChannelMessagesFragment.newInstance(roomId, null, 0, false, 0, false);
            }
            return ChannelMessagesFragment.newInstance(roomId, room.getTitle(), 0, room.isMember(),
                    room.getMemberCount(), false);
        }
        // sender is null when the intent came from the topic overload.
        return RoomMessagesFragment.newInstance(roomId, intent.getIntExtra("beginIndex", 0),
                (UserProfile) intent.getSerializableExtra("sender"));
    }
}

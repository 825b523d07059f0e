/*
 * Shows a channel's info from the channel cache and the launch arguments, ties the notification
 * switch to the channel's stored preference, and queues a leave job when the leave button is
 * tapped. onCreate injects the job manager and reads the ids and join state from the arguments.
 * onCreateView reads the cached room once. The click listener reuses that same snapshot for the
 * member count it passes to leave. The context kept from onAttach serves the preference lookup.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.welretor.ChannelPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.room.Room;
import me.welretor.cache.CacheManager;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.action.JoinChannelJob;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.util.Logger;

/**
 * Info on a topic channel: its title, description and member count, the switch for its
 * notifications and, for a joined channel that belongs to no session, a button to leave it.
 */
public class ChannelInfoFragment extends BaseFragment {

    /**
     * Filled by the inject call in onCreate and read only by leave.
     */
    JobManagerSingleton jobManager;

    private Context context;
    private String roomId;
    private String roomSessionId;
    /**
     * leave sets this to false, but the button's visibility is worked out only once in
     * onCreateView. That is why the click listener hides the button itself.
     */
    private boolean hasJoined;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any view is built, so jobManager is set by the time the leave
        // button can be tapped.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        Bundle args = getArguments();
        roomId = args.getString("roomId");
        roomSessionId = args.getString("roomSessionId");
        hasJoined = args.getBoolean("hasJoined");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.channel_info, container, false);
        TextView title = v.findViewById(R.id.channel_info_title);
        TextView description = v.findViewById(R.id.channel_info_description);
        TextView members = v.findViewById(R.id.channel_info_members);
        CustomTopicNotificationSwitch notifications = v.findViewById(R.id.channel_info_notifications);
        Button leave = v.findViewById(R.id.channel_info_leave);

        // May be null when the cache does not hold the room. The title still comes from the
        // arguments, but description and member count are then left unset.
        final Room room = CacheManager.getChannelCache().getRoom(roomId);
        title.setText(getArguments().getString("TITLE"));
        if (room != null) {
            description.setText(room.getDescription());
            // For example, a room with 42 members shows "42 " followed by the joined string.
            members.setText("" + room.getMemberCount() + " " + getString(R.string.joined));
        }

        // The room id is set first, so only the user's own toggles are saved and tracked.
        notifications.setChecked(ChannelPreferences.isShowNotification(context, roomId));
        notifications.setRoomId(roomId);

        leave.setText(R.string.leave_channel);
        // Visible only when hasJoined is true and roomSessionId is null. For example, true with a
        // null session shows it, true with any session id hides it, and false always hides it.
        leave.setVisibility(hasJoined && roomSessionId == null ? View.VISIBLE : View.GONE);
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a cached room the job gets a member count of 0. The button hides itself
                // right away, even when leave only logs a bad id and queues nothing.
                leave(room == null ? 0 : room.getMemberCount());
                view.setVisibility(View.GONE);
            }
        });
        return v;
    }

    /**
     * Queues leaving the channel; a non-numeric room id is logged and nothing is queued.
     */
    private void leave(int memberCount) {
        try {
            // "12" becomes channel 12, while a non-numeric id such as "abc" or a null id throws
            // NumberFormatException and goes to the catch.
            int channelId = Integer.parseInt(roomId);
            jobManager.addJob(new JoinChannelJob(channelId, false, memberCount));
            // Cleared only after the job is queued, so a bad id leaves the joined state as it was.
            hasJoined = false;
            MetricBuilder.create()
                    .withMetricType("action")
                    .withIdentifier("chatButton")
                    .withProperty("ChannelId", channelId)
                    .withProperty("Type", (Object) "leave")
                    .send();
        } catch (NumberFormatException e) {
            Logger.error(e.getMessage(), e);
        }
    }
}

package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.room.Room;
import me.welretor.api.realtime.SubscribeElement;
import me.welretor.api.realtime.WebSocketManager;
import me.welretor.cache.CacheManager;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.util.Logger;

/**
 * Base of the chat screens of a channel, a topic room or the room of a session: reads the room
 * arguments, shows the message list (newest message at the bottom, position 0) above the compose
 * bar, receives the chat events of the event bus while started and listens to the room on the
 * websocket once it is bound. Subclasses load the messages.
 */
public class ChannelFragment extends BaseFragment {

    WebSocketManager webSocketManager;
    ChannelCacheManager channelCache;

    protected Context context;
    protected String roomId;
    protected String roomTitle;
    /**
     * Id of the room of a session, once known.
     */
    protected String channelId;
    protected int beginIndex;
    /**
     * Highest message index the list loads, or -1 for no bound.
     */
    protected int messageCount = -1;
    protected int memberCount;
    protected int joinedCount;
    protected boolean hasJoined;
    protected boolean shouldJoin;
    /**
     * Whether the user is a member of the session's room.
     */
    protected boolean startTime;
    protected boolean isLoading;
    protected boolean loaded;
    protected Cursor cursor;
    protected RecyclerView messageList;
    /**
     * The compose bar; channelHeader is the same view, the join button being part of it.
     */
    protected MessageComposeLayout composeLayout;
    protected MessageComposeLayout channelHeader;
    protected MenuItem syncMenuItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        // The cache is taken from CacheManager only when injection left it null, so an injected
        // cache wins.
        if (channelCache == null) {
            channelCache = CacheManager.getChannelCache();
        }
    }

    /**
     * Missing arguments keep the defaults: begin at index 0, not joined, no members.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            beginIndex = args.getInt("beginIndex", 0);
            hasJoined = args.getBoolean("hasJoined", false);
            memberCount = args.getInt("memberCount", 0);
            // joinedCount starts out equal to memberCount.
            joinedCount = memberCount;
            shouldJoin = args.getBoolean("shouldJoin", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_messages, container, false);
        messageList = (RecyclerView) view.findViewById(R.id.channel_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setReverseLayout(true);
        messageList.setLayoutManager(layoutManager);
        composeLayout = (MessageComposeLayout) view.findViewById(R.id.channel_compose_layout);
        // Both fields point to the same view object, so a change through one shows through the
        // other.
        channelHeader = composeLayout;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids EventBus throwing on a second register for the same object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // This pairs with the register in onStart; events posted while the screen is stopped are
        // not received.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends another view metric.
        trackChatView();
    }

    /**
     * Starts loading the messages; the base screen has none to load.
     */
    protected void initLoader() {
    }

    protected String getRoomId() {
        return roomId;
    }

    /**
     * Takes the room as known, fetches the messages the server has beyond the local ones and
     * listens to its messages on the websocket; a null room (one not cached yet) is ignored.
     */
    protected void bindRoom(Room room) {
        if (room == null) {
            return;
        }
        // The room counts as loaded, and is handled, even when no websocket manager is injected or
        // the id turns out non-numeric.
        loaded = true;
        new ChannelRoomManager().handleRoom(room);
        if (webSocketManager != null) {
            try {
                SubscribeElement element = new SubscribeElement();
                element.type = WebSocketManager.SubscriptionType.CHAT;
                element.data = Integer.valueOf(Integer.parseInt(room.getId()));
                webSocketManager.subscribe(element);
            } catch (NumberFormatException e) {
                Logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Loads the messages from the start again, with no upper bound.
     */
    protected void resetMessages() {
        beginIndex = 0;
        // -1 means no upper bound. The cursor is dropped without being closed.
        messageCount = -1;
        cursor = null;
    }

    /**
     * Sends a view metric for the room while the screen is visible; a non-numeric room id is
     * logged rather than thrown.
     */
    public void trackChatView() {
        // Nothing is sent while the fragment is not visible or has no room id.
        if (isVisible() && roomId != null) {
            try {
                MetricBuilder.create()
                        .withMetricType("view")
                        .withIdentifier("chat")
                        .withProperty("ChannelId", Integer.valueOf(Integer.parseInt(roomId)))
                        .send();
            } catch (NumberFormatException e) {
                Logger.error(e.getMessage(), e);
            }
        }
    }
}

package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.room.Room;
import me.welretor.api.realtime.SubscribeElement;
import me.welretor.api.realtime.WebSocketManager;
import me.welretor.cache.CacheManager;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;

/**
 * Base of the one-to-one chat screen. The arguments name the other person ("sender") and, when
 * the room already exists, its id; without an id the room is created (or looked up) through the
 * channel cache, and the subclass hears the result as a UserSyncData.SyncEntry on the event bus,
 * which it is registered to from onCreate to onDestroy. Subclasses load the messages.
 */
public abstract class BaseMessagesFragment extends BaseFragment {

    protected ChannelCacheManager cacheManager;
    WebSocketManager webSocketManager;
    protected Context context;
    protected String roomId;
    protected String roomTitle;
    protected boolean roomOpen;
    protected int beginIndex;
    /**
     * Highest message index the list loads, or -1 for no bound.
     */
    protected int pageSize = -1;
    /**
     * The other person of the room.
     */
    protected UserProfile currentUser;
    protected Cursor cursor;
    protected RecyclerView listView;
    protected MessageComposeLayout chatSession;
    /**
     * The syncing indicator, shown until the room exists.
     */
    protected MenuItem menuItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        cacheManager = CacheManager.getChannelCache();
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            currentUser = (UserProfile) args.getSerializable("sender");
            beginIndex = args.getInt("beginIndex", 0);
        }
        // Registration lasts from onCreate to onDestroy, so events still arrive while the screen
        // is stopped. EventBus throws if the same object registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_messages, container, false);
        listView = (RecyclerView) view.findViewById(R.id.channel_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // With a reversed layout, position 0 sits at the bottom, so the cursor's first row sits
        // just above the compose bar.
        layoutManager.setReverseLayout(true);
        listView.setLayoutManager(layoutManager);
        chatSession = (MessageComposeLayout) view.findViewById(R.id.channel_compose_layout);
        // roomOpen reflects whether a subclass set roomId before the view was made. It decides
        // whether the syncing indicator shows and whether onActivityCreated asks for the room.
        roomOpen = StringUtils.isNotEmpty(roomId);
        return view;
    }

    /**
     * A screen opened without a room id asks for the room with the other person; the answer comes
     * as a SyncEntry event.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, currentUser is null and nothing is asked for, so the indicator keeps
        // spinning.
        if (!roomOpen && currentUser != null) {
            cacheManager.addToGroupRoom(currentUser);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_room_menu, menu);
        menuItem = menu.findItem(R.id.menu_syncing);
        menuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        // The indicator shows only while there is no room.
        menuItem.setVisible(!roomOpen);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called once the room exists: takes its cached state.
     */
    protected void onRoomOpened() {
        // getRoom may return null for a room not cached yet, and bindRoom ignores that.
        bindRoom(cacheManager.getRoom(roomId));
    }

    /**
     * Loads the messages from the start of the room again.
     */
    public void reloadMessages() {
        // Only the start index is reset; pageSize keeps its bound.
        beginIndex = 0;
    }

    protected abstract void startLoader();

    protected abstract String getRoomId();

    /**
     * Takes the title of the room, fetches the messages the server has beyond the local ones and
     * listens to its messages on the websocket; a room not cached yet (null) is ignored.
     */
    protected void bindRoom(Room room) {
        if (room != null) {
            roomOpen = true;
            new ChannelRoomManager().handleRoom(room);
            SubscribeElement element = new SubscribeElement();
            element.type = WebSocketManager.SubscriptionType.CHAT;
            // The room id must be numeric. Integer.parseInt throws NumberFormatException
            // otherwise, and nothing here catches it.
            element.data = Integer.valueOf(Integer.parseInt(room.getId()));
            webSocketManager.subscribe(element);
            // A blank title keeps the title already held.
            if (StringUtils.isNotBlank(room.getTitle())) {
                roomTitle = room.getTitle();
            }
        }
    }
}

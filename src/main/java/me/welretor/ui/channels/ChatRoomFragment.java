/*
 * Shows the chat for one session. The session id comes from the fragment arguments. Each resume
 * starts a room sync through roomManager, and onEvent picks up the result to bind the room or show
 * an error. Message loading runs in two stages. Loader 1 reads the session's channel row, takes
 * the channel id from it and joins the compose layout. The loader id is then switched to 1955 and
 * restarted, which hands message loading to the superclass. The inherited channelId, roomId and
 * startTime fields are shared with the superclass.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.welretor.api.model.v2.room.Room;
import me.welretor.db.tables.channel.SessionChannelTable;
import me.welretor.events.UserSyncData;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.agenda.details.SessionRefreshable;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;
import me.welretor.util.offline.OfflineUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRoomFragment extends ChannelMessagesFragment
        implements SessionRefreshable {
    /**
     * Session id from the arguments; it is passed to the header, the compose layout, the channel
     * table query and the room sync.
     */
    private String itemId;
    private Context context;
    /**
     * Makes showJoinedCount run its reset and bind only once per fragment instance, even if loader
     * 1 delivers again.
     */
    private boolean isJoined;
    /**
     * Set true when a sync starts and false when its event arrives; onCreateOptionsMenu reads it
     * to decide whether the progress item shows.
     */
    private boolean isSyncing;


    /**
     * The room type "SESSION" is stored alongside the id, but readArguments here reads only
     * "itemId".
     */
    public static ChatRoomFragment newInstance(String sessionId) {
        ChatRoomFragment fragment = new ChatRoomFragment();
        Bundle args = new Bundle();
        args.putString("itemId", sessionId);
        args.putString("ARG_ROOM_TYPE", "SESSION");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * POSTING delivers on the thread that posts the event. An active wrapper supplies the channel
     * id and startTime from the room model before bindRoom runs; otherwise an error toast is
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(UserSyncData.ModelWrapper dataWrapper) {
        isSyncing = false;
        if (dataWrapper.isActive()) {
            Room model = dataWrapper.getModel();
            channelId = model.getId();
            startTime = model.isMember();
            bindRoom(model);
        } else {
            Toast.makeText(getActivity(), R.string.room_creation_error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only hides the keyboard; composeLayout may not exist yet, hence the null check.
     */
    @Override
    public void refresh() {
        if (composeLayout != null) {
            composeLayout.hideKeyboard();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be read before loader 1 is created, because its query URI is built
        // from itemId.
        readArguments();
        setLoaderId(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = super.onCreateView(inflater, container, savedInstanceState);
        // channelHeader is set up by super.onCreateView, so it can only be given the item id after
        // that call.
        channelHeader.setItemId(itemId);
        return theView;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_room_menu, menu);
        syncMenuItem = menu.findItem(R.id.menu_syncing);
        syncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        // The progress item is forced visible while syncing and hidden when loading has not
        // finished; otherwise it keeps the visibility from the menu resource.
        if (isSyncing) {
            if (syncMenuItem != null && !syncMenuItem.isVisible()) {
                syncMenuItem.setVisible(true);
            }
        } else if (isLoading && !loaded) {
            syncMenuItem.setVisible(false);
        }
    }
    /**
     * Restarting rather than initialising makes the switch from id 1 to 1955 build a fresh loader
     * instead of reusing an existing one.
     */
    @Override
    protected void initLoader() {
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the current loader id, so after the switch in onLoadFinished this restarts the
        // message loader, not the channel lookup.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this);
    }

    /**
     * Id 1 queries the session channel row for itemId, id 1955 is delegated to the superclass, and
     * any other id gets no loader.
     */
    @Override public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 1) {
            return new androidx.loader.content.CursorLoader(getActivity(), SessionChannelTable
                    .getItemUri(itemId),
                    ListQueries.SessionChannelColumns.sessionChannelColumns,
                    null, null, null);
        }

        if (id ==
                1955) {
            return super.onCreateLoader(id, args);
        }
        return null;
    }

    @Override public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        // Only the first row is read; column index 2 holds the channel id as an int.
        if (loaderId == 1 && data != null && data.moveToFirst()) {
            int cId = data.getInt(2);
            roomId = channelId = Integer.toString(cId);
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(channelId)) {
                // If the room is already cached, its membership flag is copied into startTime
                // before the compose layout is bound.
                if (roomManager.getRoom(channelId) != null) {
                    Room room = roomManager.getRoom(channelId);
                    startTime = room.isMember();
                }
                showJoinedCount();
            }
            // The hand-off happens only after a row was read; a null or empty cursor for loader 1
            // leaves the fragment on loader 1.
            setLoaderId(1955);
            initLoader();
        } else if (loaderId ==
                1955) {
            super.onLoadFinished(loader, data);
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new sync, so onEvent runs again after each return to the screen.
        syncChannel(itemId);
    }

    /**
     * Sends a chat view metric only while the fragment is visible and a channel id is known. For
     * example, channelId "42" is sent as the integer 42; a non-numeric id is logged instead of
     * thrown.
     */
    @Override
    public void trackChatView() {
        try {
            if (isVisible() && org.apache.commons.lang3.StringUtils.isNotEmpty(channelId)) {
                MetricBuilder.create()
                        .withMetricType("view")
                        .withIdentifier("chat")
                        .withProperty("ChannelId", Integer.valueOf(Integer.parseInt(channelId)))
                        .withProperty("ItemId", (Object) itemId)
                        .send();
            }
        } catch (NumberFormatException nfe) {
            Logger.logException(nfe.getMessage(), nfe);
        }
    }

    /**
     * Resets the message count and list, then binds the compose layout with the current connection
     * state and loading flag. isJoined is set before setItemId, so later calls skip all of this.
     */
    private synchronized void showJoinedCount() {
        if (!isJoined) {
            messageCount = 0;
            isLoading = true;
            resetMessages();
            composeLayout.bind(channelId, "SESSION", OfflineUtils.getConnectionState(context), null, isLoading, startTime);
            composeLayout.refreshSendButton();
            isJoined = true;
            composeLayout.setItemId(itemId);
        }
    }

    private void syncChannel(String sessionId) {
        // The flag is set before the request so the menu can show progress until onEvent clears
        // it.
        isSyncing = true;
        roomManager.syncRoom(sessionId);
    }

    private void readArguments() {
        Bundle args = getArguments();
        // If the key is absent, itemId stays null.
        if (args.containsKey("itemId")) {
            itemId = args.getString("itemId");
        }
    }
}

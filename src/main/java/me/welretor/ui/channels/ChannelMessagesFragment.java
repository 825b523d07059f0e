/*
 * Shows the message list of one channel room. It reads the room arguments, runs a CursorLoader
 * over a range of the room's messages and passes each result to both the ChannelMessageAdapter and
 * a ChannelRoomManager. The newest loaded row sets the room's stored channel index and
 * last-received markers; ChannelRoomManager reads these later to decide where a message fetch
 * starts. Joining goes through the header's join button: onCreateView may start a room load and
 * show a spinner. A UserSyncData.SyncCount event then ends the spinner and either updates the
 * joined state and subtitle or shows an error toast.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.ChannelPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.events.UserSyncData;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;
import me.welretor.util.offline.OfflineUtils;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelMessagesFragment extends ChannelFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    protected ChannelMessageAdapter messageAdapter;
    protected ChannelRoomManager roomManager;
    protected String roomType;
    /**
     * Every restartLoader call here uses this id. onCreateLoader builds a loader only for 1955, so
     * setting any other value yields a null loader.
     */
    private int loaderId;

    /**
     * The room type is always "TOPIC", which is the value onActivityCreated and onEvent test for.
     * Of these arguments, readArguments reads back only roomId, roomTitle and the room type.
     */
    public static ChannelMessagesFragment newInstance(String roomId, String roomTitle,
                                                      int beginIndex, boolean hasJoined, int memberCount,
                                                      boolean shouldJoinRoom) {
        ChannelMessagesFragment fragment = new ChannelMessagesFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putString("roomTitle", roomTitle);
        args.putInt("beginIndex", beginIndex);
        args.putBoolean("hasJoined", hasJoined);
        args.putInt("memberCount", memberCount);
        args.putBoolean("shouldJoin", shouldJoinRoom);
        args.putString("ARG_ROOM_TYPE", "TOPIC");
        fragment.setArguments(args);
        return fragment;
    }

    public int getLoaderId() {
        return loaderId;
    }

    public void setLoaderId(int loaderId) {
        this.loaderId = loaderId;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(UserSyncData.SyncCount syncCount) {
        channelHeader.mChannelJoinButton.hideLoading();
        if (syncCount.isEnabled()) {
            hasJoined = syncCount.isEnabled();
            joinedCount = syncCount.getCount();
            channelHeader.bind(
                    roomId,
                    roomType,
                    OfflineUtils.getConnectionState(context),
                    null,
                    memberCount > 0,
                    hasJoined);
            if (StringUtils.equals(roomType, "TOPIC")) {
                showJoinedCount();
            }
        } else {
            Toast.makeText(context, R.string.channel_join_error_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is given no listeners, so here it only tracks and joins rooms found in
        // loaded rows. Its done and loading notifications reach nobody.
        roomManager = new ChannelRoomManager(null, null, null);
        // The arguments are read before the loader id is set and before any view exists, so later
        // callbacks see roomId and roomType.
        readArguments();
        setLoaderId(1955);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        messageAdapter = new ChannelMessageAdapter(context, cursor);
        messageList.setAdapter(messageAdapter);
        channelHeader.bind(roomId, roomType, OfflineUtils.getConnectionState(context), null, memberCount > 0, hasJoined);
        // roomId must parse as an integer, or this throws NumberFormatException. The spinner stays
        // until onEvent hides it.
        if (shouldJoin) {
            channelCache.loadRoom(Integer.parseInt(roomId));
            channelHeader.mChannelJoinButton.showLoading();
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channel_message_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        // The loader restarts only while the fragment is visible, so showing it again reloads the
        // current range.
        if (isVisible()) {
            LoaderManager.getInstance(ChannelMessagesFragment.this).restartLoader(loaderId, null, ChannelMessagesFragment.this);
        }
    }

    @Override
    protected void initLoader() {
        LoaderManager.getInstance(ChannelMessagesFragment.this).restartLoader(loaderId, null, ChannelMessagesFragment.this);
    }

    @Override
    protected String getRoomId() {
        return roomId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only topic rooms get the title, the joined count, a loader restart and a header bound to
        // the cached room.
        if (StringUtils.equals("TOPIC", roomType)) {
            setTitleText(roomTitle);
            showJoinedCount();
            LoaderManager.getInstance(ChannelMessagesFragment.this).restartLoader(loaderId, null, ChannelMessagesFragment.this);
            bindRoom(channelCache.getRoom(getRoomId()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_channel_info) {
            // refresh only sends an analytics metric. The info screen then needs the room to be in
            // channelCache, because its session id is read from there.
            refresh();
            startActivity(ChannelInfoActivity.newIntent(getActivity(), roomId, roomTitle, channelCache.getRoom(roomId).getRoomSessionId(), hasJoined));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Rows are sorted by message_index descending, so position 0 is the newest message.
        if (id == 1955) {
            loader = new CursorLoader(getActivity(),
                    MessageTable.getMessagesRangeUri(roomId, beginIndex, messageCount, 1),
                    ListQueries.MessageUserColumns.messageUserColumns, null, null,
                    "message_index DESC ");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new cursor replaces the field before the room manager scans it, so later reads and
        // the adapter both use this result.
        cursor = data;
        if (roomManager != null) {
            roomManager.readRoomIds(data);
        }
        // The adapter takes every result, as the loader closes the cursor before it. With an
        // empty result the paging markers stay as they were.
        messageAdapter.setCursor(data);
        // Column 2 of the newest row sets both markers. For example, a value of 57 stores 57 in
        // each, and ChannelRoomManager's next fetch for this room then asks from 58. Scrolling to
        // 0 shows that newest row.
        if (cursor != null && cursor.moveToFirst()) {
            /* reset the paging markers */
            ChannelPreferences.setChannelIndex(context, roomId, cursor.getInt(2));
            ChannelPreferences.setLastReceived(context, roomId, cursor.getInt(2));
            messageList.scrollToPosition(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void refresh() {
        // A room id that is not a number is logged, and no metric is sent.
        try {
            MetricBuilder.create()
                    .withMetricType("action")
                    .withIdentifier("chatButton")
                    .withProperty("ChannelId", Integer.valueOf(Integer.parseInt(getRoomId())))
                    .withProperty("Type", (Object) "info")
                    .send();
        } catch (NumberFormatException e) {
            Logger.logError(e.getMessage(), e);
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Keys missing from the bundle leave the inherited fields as they were.
        if (args.containsKey("roomId")) {
            roomId = args.getString("roomId");
        }
        if (args.containsKey("roomTitle")) {
            roomTitle = args.getString("roomTitle");
        }
        if (args.containsKey("ARG_ROOM_TYPE")) {
            roomType = args.getString("ARG_ROOM_TYPE");
        }
    }

    private void showJoinedCount() {
        // Counts of zero or below show nothing. For example, 12 sets the subtitle to "12 "
        // followed by the joined string.
        if (joinedCount > 0) {
            setSubtitle(("" + joinedCount + " " + getString(R.string.joined)));
        }
    }
}

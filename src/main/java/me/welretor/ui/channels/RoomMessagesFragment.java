package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.welretor.ChannelPreferences;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.events.UserSyncData;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.offline.OfflineUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomMessagesFragment extends BaseMessagesFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    protected RoomMessageAdapter messageAdapter;

    public static RoomMessagesFragment newInstance(String roomId, int beginIndex, UserProfile sender) {
        RoomMessagesFragment fragment = new RoomMessagesFragment();

        Bundle b = new Bundle();
        b.putString("roomId", roomId);
        b.putInt("beginIndex", beginIndex);
        b.putSerializable("sender", sender);
        fragment.setArguments(b);

        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(UserSyncData.SyncEntry event) {
        if (event.isEnabled()) {
            roomId = event.getKey();
            roomOpen = true;
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
            onRoomOpened();
            chatSession.setRoomId(getRoomId());
            chatSession.setIsRoomOpen(roomOpen);
            startLoader();
        } else {
            Toast.makeText(context, R.string.room_creation_error_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitleText(currentUser.getFullDisplayName());
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(1952, null, this);
        bindRoom(cacheManager.getRoom(getRoomId()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        messageAdapter = new RoomMessageAdapter(context, cursor, currentUser);

        listView.setAdapter(messageAdapter);

        chatSession.bind(roomId, "GROUP", OfflineUtils.getConnectionState(context), currentUser, roomOpen, false);

        return v;
    }


    @Override
    public void reloadMessages() {
        super.reloadMessages();
        if (isVisible()) {
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(1952, null, RoomMessagesFragment.this);
        }
    }

    @Override
    protected void startLoader() {
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(1952, null, RoomMessagesFragment.this);
    }

    @Override
    protected String getRoomId() {
        return roomId;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        if (i == 1952) {
            return new androidx.loader.content.CursorLoader(getActivity(),
                    MessageTable.getMessagesRangeUri(roomId, beginIndex, pageSize, 0),
                    ListQueries.MessageBlockColumns.messageBlockColumns,
                    null,
                    null,
                    "message_index DESC ");
        }

        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        this.cursor = cursor;
        messageAdapter.setCursor(cursor);
        if (this.cursor != null && this.cursor.moveToFirst()) {
            ChannelPreferences.setChannelIndex(context, roomId, this.cursor.getInt(2));
            ChannelPreferences.setLastReceived(context, roomId, this.cursor.getInt(2));

            listView.scrollToPosition(0);
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        roomId = bundle.getString("roomId");
        if (bundle.containsKey("roomTitle")) {
            roomTitle = bundle.getString("roomTitle");
        }
    }

}

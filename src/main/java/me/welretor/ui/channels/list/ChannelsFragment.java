/*
 * Lists topic channels from the room table through a cursor loader while ChannelRoomManager
 * fetches the rooms from the server. onActivityCreated wires the adapter, starts the loader and
 * starts the fetch, and onPause resets the fetch. Each finished load swaps its cursor into the
 * adapter, a reset removes it, and a load with no rows shows the empty text. Tapping a row opens
 * MessagingActivity for that channel's id.
 */
package me.welretor.ui.channels.list;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.api.model.v2.room.Room;
import me.welretor.db.tables.channel.RoomTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.channels.ChannelRoomManager;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.views.CircularPersonView;

/**
 * The topic channels of the event, in their sort order, as stored in the room table; the rooms
 * are fetched from the server again when the list is made. A tap opens the channel.
 */
public class ChannelsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Identifies this list's loader within the fragment's LoaderManager. initLoader with an id
     * that already exists reuses that loader instead of making a new one.
     */
    private static final int LOADER_ID = 1901;

    /**
     * Kept from onAttach for the adapter and the CursorLoader.
     */
    private Context context;
    private ChannelCursorListAdapter adapter;
    private ChannelRoomManager syncTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts without a cursor, and rows appear only once onLoadFinished swaps one
        // in.
        adapter = new ChannelCursorListAdapter(context);
        getListView().setAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        syncTask = new ChannelRoomManager();
        // The fetch starts each time the activity is created, alongside the loader reading the
        // rows already stored.
        syncTask.fetchRooms();
    }

    @Override
    public void onPause() {
        super.onPause();
        // syncTask is set in onActivityCreated, which runs before onPause. The fetch is reset
        // whenever the fragment pauses and is started again only from onActivityCreated.
        syncTask.reset();
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        // CursorAdapter.getItem returns its cursor moved to this position. Column 1 of the sort
        // columns is read as the channel id.
        Cursor c = (Cursor) l.getAdapter().getItem(position);
        // The one-argument createIntent marks the room as TOPIC, so the chat screen opens it as a
        // channel.
        startActivity(MessagingActivity.createIntent(getActivity(), c.getString(1)));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects only rooms of type TOPIC, with the ListQueries.RoomSortColumns projection,
        // ordered ascending by room.sort_order.
        return new CursorLoader(context, RoomTable.getByTypeUri("TOPIC"),
                ListQueries.RoomSortColumns.roomSortColumns, null, null, "room.sort_order");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // A null cursor and a cursor with zero rows both show the empty text. One or more rows
        // hide it.
        if (data == null || data.getCount() == 0) {
            setEmptyText(getString(R.string.nothing_here_));
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor the loader is releasing, so the list stops reading from it.
        adapter.swapCursor(null);
    }

    /**
     * One channel a row: its image, title and description.
     */
    private static class ChannelCursorListAdapter extends CursorAdapter {

        ChannelCursorListAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.channels_room_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The Room is built from the current row, so the title and description come from the
            // columns the loader asked for.
            Room room = new Room(cursor);
            ((TextView) view.findViewById(R.id.user_list_item_text)).setText(room.getTitle());
            ((TextView) view.findViewById(R.id.user_list_item_description)).setText(room.getDescription());
            // The shared row layout's unread marker is hidden for every channel. INVISIBLE keeps
            // its space, so rows stay aligned.
            view.findViewById(R.id.message_unread).setVisibility(View.INVISIBLE);
            ((CircularPersonView) view.findViewById(R.id.user_list_item_profile_image))
                    .setPerson(cursor.getString(6), room.getTitle());
        }
    }
}

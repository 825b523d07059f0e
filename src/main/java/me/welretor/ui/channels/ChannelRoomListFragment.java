package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.activity.ToolbarActivity;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseListFragment;
import me.welretor.util.ConnectivityChangeListener;

public class ChannelRoomListFragment extends BaseListFragment implements
        androidx.loader.app.LoaderManager.LoaderCallbacks<List<ChannelRoom>>,
        ChannelRoomManager.LoadingListener,
        ConnectivityChangeListener.Listener {

    @Inject
    ChannelCacheManager cache;

    private Context context;
    private MenuItem syncMenuItem;

    private ChannelRoomManager syncTask;
    private RoomListAdapter adapter;
    private ConnectivityChangeListener connectionMonitor;

    protected int getLoaderId() {
        return 1900;
    }


    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            if (syncMenuItem != null && !syncMenuItem.isVisible()) {
                setSyncingVisible(true);
            }
        } else if (syncMenuItem != null && syncMenuItem.isVisible()) {
            setSyncingVisible(false);
            // only reload while this fragment is visible
            if (isVisible()) {
                androidx.loader.app.LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, ChannelRoomListFragment.this);
            }
        }

    }

    @Override
    public void onConnectivityChanged(boolean isConntected) {
        ToolbarActivity activity = (ToolbarActivity) getActivity();
        if (isConntected) {
            activity.hideNoNetworkMessage();
        } else {
            activity.showDefaultNoNetworkMessage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.messages));

        WelreTorApplication.getInstance()
                .getConfiguration()
                .inject(this);

        connectionMonitor = new ConnectivityChangeListener(getContext(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new RoomListAdapter(context, R.layout.channels_room_list_item);
        getListView().setAdapter(adapter);
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this);
        startSyncTask();
    }

    @Override
    public void onListItemClick(final AbsListView l, final View v, final int position, final long id) {
        ChannelRoom item = (ChannelRoom) l.getAdapter().getItem(position);
        String roomId = item.roomId;
        UserProfile sender = item.sender;
        final Intent intent = MessagingActivity.createIntent(getActivity(), roomId, 0, sender);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.chat_room_menu, menu);
        syncMenuItem = menu.findItem(R.id.menu_syncing);
        syncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(1900, null, this);
        ChannelPreferences.setNewMessage(context, false);
        connectionMonitor.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        connectionMonitor.unregister();
        if (syncTask != null) {
            syncTask.reset();
        }
    }


    @Override
    public androidx.loader.content.Loader<List<ChannelRoom>> onCreateLoader(int id, Bundle bundle) {
        return new RoomListLoader(context, cache);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<ChannelRoom>> loader, List<ChannelRoom> roomList) {
        if (isVisible()) {
            if ((roomList != null) && (roomList.size() > 0)) {
                emptyTextView.setVisibility(View.GONE);
                adapter.replaceRooms(roomList);
            } else {
                setEmptyText(buildEmptyMessage());
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<ChannelRoom>> loader) {
    }


    protected String buildEmptyMessage() {
        if (getTitle() != null) {
            return getString(R.string.no) + " " + getTitle();
        }
        return getString(R.string.nothing_here_);
    }

    protected void startSyncTask() {
        if (getActivity().isFinishing()) {
            return;
        }
        syncTask = new ChannelRoomManager(this, null, null);
        syncTask.fetchRooms();
        syncTask.fetchBlockedUsers();

    }


    private void setSyncingVisible(boolean isVisible) {
        syncMenuItem.setVisible(isVisible);
    }

}

/*
 * Tracks per-room message fetches and room-join requests, counts the replies still outstanding and
 * tells optional listeners when loading starts or stops and when a batch is done. fetchMessages
 * and handleRoom start message loads from the stored last-received index. readRoomIds scans a
 * message cursor for rooms not yet seen and passes them to joinRooms, which removes ids found in
 * the deleted-users preference. Each request gets its own ChannelResultReceiverHolder and
 * callback, which update the counters on reply; join errors with code 1106 are collected and later
 * merged into that same preference set.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.AppPreferences;
import me.welretor.ChannelPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.model.v2.room.Room;
import me.welretor.api.model.v2.services.loader.CacheLoader;
import me.welretor.cache.CacheManager;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to manage fetching and tracking channels
 */
public class ChannelRoomManager {
    /**
     * Counters of requests still awaiting a reply; a callback decrements and treats a value of 0 or
     * less as "last one done".
     */
    int pendingMessageFetches = 0;
    int pendingJoinCount = 0;
    /**
     * Rooms that had a message fetch started. Ids are only ever added.
     */
    private Set<Integer> fetchedRoomIds = new HashSet<>();
    /**
     * Holds room ids already requested or stored as deleted users. readRoomIds skips these ids, so
     * an id requested in one batch is not requested again in a later batch.
     */
    private Set<String> knownRoomIds = new HashSet<>();
    /**
     * Ids whose join failed with code 1106. They wait here until they are merged into the
     * deleted-users preference.
     */
    private Set<String> rejectedRoomIds = new HashSet<>();
    private LoadingListener loadingListener;
    private RoomSyncListener roomsListener;
    private MessageSyncListener messagesListener;
    /**
     * No constructor sets this field, so it starts null and notifySyncDone does nothing until it
     * is assigned.
     */
    private ChannelSyncListener syncListener;

    public ChannelRoomManager(LoadingListener loadingListener, RoomSyncListener roomSyncListener, MessageSyncListener messageSyncListener) {
        this.loadingListener = loadingListener;
        this.roomsListener = roomSyncListener;
        this.messagesListener = messageSyncListener;
    }

    public ChannelRoomManager(LoadingListener loadingListener) {
        this(loadingListener, null, null);
    }

    /**
     * Leaves every listener null, so all notifications are skipped.
     */
    public ChannelRoomManager() {
    }

    public void fetchMessages(List<Integer> roomIds) {
        // An empty list starts nothing and notifies nobody.
        if (roomIds.isEmpty()) {
            return;
        }

        for (int roomId : roomIds) {
            // The counter rises once per room before that room's load starts. For example, two ids
            // make it 2, and done is reported only after two success replies.
            pendingMessageFetches++;
            fetchedRoomIds.add(roomId);
            CacheLoader cacheLoader = new CacheLoader();
            ChannelResultReceiverHolder holder = new ChannelResultReceiverHolder();
            holder.setListener(new MessagesFetchCallback());
            // Loading starts one past the stored last-received index. For example, a stored 40
            // asks from 41.
            cacheLoader.loadEntries(holder.getReceiver(), roomId, ChannelPreferences.getLastReceived(WelreTorApplication.getInstance(), Integer.toString(roomId)) + 1);
        }
    }

    public void handleRoom(Room room) {
        // A null room, or one already up to date, reports messages done at once without a fetch.
        if (room != null) {
            int roomId = Integer.parseInt(room.getId());
            boolean needsRefresh = needsRefresh(room.getCount(), roomId);
            if (needsRefresh) {
                List<Integer> roomIds = new ArrayList<>();
                roomIds.add(roomId);
                fetchMessages(roomIds);
            } else {
                notifyMessagesDone();
            }
        } else {
            notifyMessagesDone();
        }
    }

    public void fetchBlockedUsers() {
        String userId = AppPreferences.getUserId(WelreTorApplication.getInstance());
        CacheLoader cacheLoader = new CacheLoader();
        ChannelResultReceiverHolder holder = new ChannelResultReceiverHolder();
        holder.setListener(new BlockedUsersCallback());
        cacheLoader.loadGroups(holder.getReceiver(), userId);
    }

    /**
     * Only the listeners are dropped, so later replies notify nobody. Counters and id sets are
     * kept.
     */
    public void reset() {
        loadingListener = null;
        messagesListener = null;
        roomsListener = null;
        syncListener = null;
    }

    /**
     * The room as the channel cache knows it, or null.
     */
    public Room getRoom(String roomId) {
        return CacheManager.getChannelCache().getRoom(roomId);
    }

    /**
     * Fetches the room of a session and caches it; the result comes as a
     * UserSyncData.ModelWrapper event.
     */
    public void syncRoom(String sessionId) {
        // This only removes the channel-cache entry stored under this session id. No request is
        // made here.
        CacheManager.getChannelCache().removeRoom(sessionId);
    }

    public void fetchRooms() {
        CacheLoader cacheLoader = new CacheLoader();
        ChannelResultReceiverHolder holder = new ChannelResultReceiverHolder();
        holder.setListener(new RoomsFetchCallback());
        cacheLoader.loadItems(holder.getReceiver());
    }

    private boolean needsRefresh(int dbCount, int roomId) {
        int index = ChannelPreferences.getLastReceived(WelreTorApplication.getInstance(), Integer.toString(roomId));
        // True when the stored index is below the count. For example, a stored 40 with a count of
        // 42 triggers a refresh, while 42 with 42 does not.
        return index < dbCount ? true : false;
    }

    protected void readRoomIds(Cursor data) {
        // Column 3 is the row type, column 4 the room id, and columns 8 and 9 the two user ids. A
        // non-info row qualifies when either user id is blank, its room id is not empty and the id
        // is not in knownRoomIds. One scan can list the same id twice, because knownRoomIds only
        // grows in joinRooms. A null or empty cursor starts no joins and notifies nobody. Any
        // exception during the scan is logged, and the batch is dropped.
        List<String> requestedRoomsList = new ArrayList<>();

        if (data != null) {
            try {
                if (data.moveToFirst()) {
                    do {
                        if (!StringUtils.equals(data.getString(3), "INFO")) {
                            String roomId = data.getString(4);

                            String from_user_id = data.getString(8);
                            String to_user_id = data.getString(9);

                               if (((StringUtils.isBlank(from_user_id) || StringUtils.isBlank(to_user_id)) && !StringUtils.isEmpty(roomId)) && !knownRoomIds.contains(roomId)) {
                                   requestedRoomsList.add(roomId);
                               }

                        }
                    } while (data.moveToNext());
                    joinRooms(requestedRoomsList);
                }
            } catch (Exception e) {
                Logger.logWarning(Logger.TAG, e.toString(), e);
            }
        }
    }

    /**
     * For each remaining id, the id is marked known and then ApiFacade.loadUserProfile is called
     * with it. If the list is empty after filtering, rooms done and loading false are reported at
     * once.
     */
    protected void joinRooms(List<String> requestedRoomsList) {
        removeKnownRooms(requestedRoomsList);
        // The count is the rooms actually requested, and each reply reduces it.
        pendingJoinCount = requestedRoomsList.size();

        if (!requestedRoomsList.isEmpty()) {
            for (String roomId : requestedRoomsList) {
                knownRoomIds.add(roomId);
                ChannelResultReceiverHolder holder = new ChannelResultReceiverHolder();
                JoinRoomCallback callback = new JoinRoomCallback();
                callback.roomId = roomId;
                holder.setListener(callback);
                ApiFacade.loadUserProfile(roomId, holder.getReceiver());
            }
        } else {
            notifyRoomsDone();
            notifyLoading(false);
        }
    }

    /**
     * Ids in the deleted-users preference are removed from the request and added to knownRoomIds,
     * so later scans in readRoomIds skip them.
     */
    private void removeKnownRooms(List<String> requestedRoomsList) {
        if (!requestedRoomsList.isEmpty()) {
            Set<String> knownRooms = ChannelPreferences.getDeletedUsers(WelreTorApplication.getInstance());
            if (knownRooms != null) {
                requestedRoomsList.removeAll(knownRooms);
                knownRoomIds.addAll(knownRooms);
            }
        }
    }

    private void notifyRoomsDone() {
        if (roomsListener != null) {
            roomsListener.onRoomsDone();
        }
    }

    private void notifyLoading(boolean loading) {
        if (loadingListener != null) {
            loadingListener.setLoading(loading);
        }
    }

    private void notifyMessagesDone() {
        if (messagesListener != null) {
            messagesListener.onMessagesDone();
        }
    }

    private void notifySyncDone() {
        if (syncListener != null) {
            syncListener.onDone();
        }
    }

    /**
     * Merges the new ids into the stored set instead of replacing it. A null stored set starts out
     * empty.
     */
    private void persistRejectedRooms() {
        if (!rejectedRoomIds.isEmpty()) {
            Set<String> rejectedRooms = ChannelPreferences.getDeletedUsers(WelreTorApplication.getInstance());
            if (rejectedRooms == null) {
                rejectedRooms = new HashSet<>();
            }
            rejectedRooms.addAll(rejectedRoomIds);
            ChannelPreferences.setDeletedUsers(WelreTorApplication.getInstance(), rejectedRooms);
        }
    }

    public interface LoadingListener {
        void setLoading(boolean loading);
    }

    public interface RoomSyncListener {
        void onRoomsDone();
    }

    public interface MessageSyncListener {
        void onMessagesDone();
    }

    public interface ChannelSyncListener {
        void onDone();
    }

    private class MessagesFetchCallback implements ChannelResultReceiverHolder.ResultListener {
        @Override
        public void onSuccess(Bundle b) {
            // Done is reported only when the last outstanding fetch succeeds.
            if (--pendingMessageFetches <= 0) {
                notifyLoading(false);
                notifyMessagesDone();
            }
        }

        @Override
        public void onError(Bundle b) {
            Logger.logWarning("ChannelRoomAdapter", "error fetching messages");
            // An error reports loading false and messages done at once, even while other fetches
            // are still outstanding.
            pendingMessageFetches--;
            notifyLoading(false);
            notifyMessagesDone();
        }

        @Override
        public void onLoading() {
            notifyLoading(true);
        }
    }

    private class RoomsFetchCallback implements ChannelResultReceiverHolder.ResultListener {
        @Override
        public void onSuccess(Bundle b) {
            notifyLoading(false);
        }

        @Override
        public void onError(Bundle b) {
            Logger.logWarning("ChannelRoomAdapter", "error fetching rooms");
            notifyLoading(false);
        }

        @Override
        public void onLoading() {
            notifyLoading(true);
        }
    }

    private class JoinRoomCallback implements ChannelResultReceiverHolder.ResultListener {
        String roomId;

        @Override
        public void onSuccess(Bundle b) {
            // Success on the last outstanding join ends loading and reports rooms done. Rejected
            // ids are persisted only on the error path.
            if (--pendingJoinCount <= 0) {
                notifyLoading(false);
                notifyRoomsDone();
            }
        }

        @Override
        public void onError(Bundle b) {
            // Only code 1106 marks the room rejected. Any other error just counts as a reply.
            if (b.getInt("ERROR_CODE") == 1106) {
                rejectedRoomIds.add(roomId);
            }

            // If the last reply is an error, rooms are reported done and rejected ids are
            // persisted. Loading is set to false after every error.
            if (--pendingJoinCount <= 0) {
                notifyRoomsDone();
                persistRejectedRooms();
            }

            notifyLoading(false);
        }

        @Override
        public void onLoading() {
            notifyLoading(true);
        }
    }

    private class BlockedUsersCallback implements ChannelResultReceiverHolder.ResultListener{
        @Override
        public void onSuccess(Bundle b1) {
            notifySyncDone();
        }

        @Override
        public void onError(Bundle b1) {
            Logger.logWarning("ChannelRoomAdapter", "error fetching blocked users");
            notifySyncDone();
        }

        @Override
        public void onLoading() {
            // The loading signal also counts as done, so syncListener can hear onDone before the
            // load finishes.
            notifySyncDone();
        }
    }
}

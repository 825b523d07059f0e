package me.welretor.ui.channels;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.ChannelPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.model.v2.room.ChannelBlockedUser;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.db.provider.UsersTable;
import me.welretor.db.tables.channel.ChannelBlockedUserTable;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.db.tables.channel.RoomTable;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;
import me.welretor.util.UnreadMessagesLoader;

public class RoomListLoader extends androidx.loader.content.AsyncTaskLoader<List<ChannelRoom>> {

    private List<ChannelRoom> cachedRooms;
    private UnreadMessagesLoader avatarResolver;
    private androidx.loader.content.Loader.ForceLoadContentObserver contentObserver;
    private Context context;
    private Map<String, ChannelRoom.RoomSender> senderCache = new ConcurrentHashMap<String, ChannelRoom.RoomSender>();
    private Set<String> excludedRoomIds;
    private static Set<String> loadingRoomIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private ChannelCacheManager cache;

    public RoomListLoader(Context context, ChannelCacheManager cache) {
        super(context);
        this.context = context;
        this.cache = cache;
        excludedRoomIds = ChannelPreferences.getDeletedUsers(WelreTorApplication.getInstance());
        avatarResolver = new UnreadMessagesLoader(this.context);
    }

    @Override
    public List<ChannelRoom> loadInBackground() {
        return loadRooms();
    }

    @Override
    public void deliverResult(List<ChannelRoom> rooms) {
        deliverRooms(rooms);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (cachedRooms != null) {
            deliverRooms(cachedRooms);
        }

        if (contentObserver == null) {
            contentObserver = new androidx.loader.content.Loader.ForceLoadContentObserver();

            getContext().getContentResolver().registerContentObserver(
                    RoomTable.contentUri4, true, contentObserver);
            getContext().getContentResolver().registerContentObserver(
                    UsersTable.contentUri14, true, contentObserver);
            getContext().getContentResolver().registerContentObserver(
                    MessageTable.contentUri3, true, contentObserver);
            getContext().getContentResolver().registerContentObserver(
                    ChannelBlockedUserTable.contentUri2, true, contentObserver);
        }

        if (takeContentChanged() || cachedRooms == null) {
            forceLoad();
        }

    }


    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        cachedRooms = null;
        // unregister the content observer if needed
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    public List<ChannelRoom> loadRooms() {
        ContentResolver resolver = context.getContentResolver();
        List<ChannelRoom> roomList = queryRooms(resolver);
        List<ChannelRoom> emptyRooms = new ArrayList<ChannelRoom>();
        Set<String> userIds = new HashSet<String>();
        for (ChannelRoom room : roomList) {
            attachLatestMessage(resolver, room);
            if (room.lastMessage == null) {
                emptyRooms.add(room);
            } else {
                if (room.roomSessionId != null) {
                    userIds.add(room.roomSessionId);
                }
                int unRead = avatarResolver.getUnreadCount(room.roomId);
                room.unreadCount = unRead;
            }
        }

        // remove rooms without any messages
        roomList.removeAll(emptyRooms);

        if (!userIds.isEmpty()) {
            loadSenders(userIds, resolver);
            // Drop the ids whose sender is already known.
            userIds.removeAll(senderCache.keySet());

            // Remove all Ids we know are deleted.
            if (excludedRoomIds != null) userIds.removeAll(excludedRoomIds);

            // What's remaining are ids whose senders are not cached locally.
            requestRoomInfo(userIds);
            assignSenders(roomList);
        }

        persistExcludedIds();

        // So that the one that's got the most recent message is on top.
        Collections.sort(roomList, Collections.reverseOrder());

        return roomList;
    }

    public void deliverRooms(List<ChannelRoom> rooms) {
        if (isReset()) { // don't deliver it if it's already reset
            return;
        }

        cachedRooms = rooms;

        if (isStarted()) { // if this loader was started, deliver the rooms
            super.deliverResult(cachedRooms);
        }
    }

    private void persistExcludedIds() {
        if ((excludedRoomIds != null) && (!excludedRoomIds.isEmpty()))
            ChannelPreferences.setDeletedUsers(WelreTorApplication.getInstance(), excludedRoomIds);
    }

    private void attachLatestMessage(ContentResolver resolver, ChannelRoom room) {
        // For a blocked user, look up the latest message as of the block's update time
        ChannelBlockedUser user = cache.getBlock(room.roomSessionId);
        Date timestamp = new Date();
        long lastMessageTimeStamp = timestamp.getTime();
        if (user != null) {
            lastMessageTimeStamp = user.getUpdated().getTime();
        }

        Message2 message = queryLatestMessage(resolver, room.roomId, lastMessageTimeStamp);
        if (message != null) {
            if (user == null){
                if(room.lastMessage == null || room.lastMessage.getIndex() < message.getIndex()){
                    room.lastMessage = message;
                }
            }
            else {
                room.lastMessage = message;
            }
        }
    }

    private void assignSenders(List<ChannelRoom> rooms) {
        for (ChannelRoom room : rooms) {
            if (excludedRoomIds != null && excludedRoomIds.contains(room.roomSessionId)) {
                ChannelRoom.RoomSender sender = new ChannelRoom.RoomSender();
                sender.firstName = ChannelRoom.deletedUserFirstName;
                sender.lastName = ChannelRoom.deletedUserLastName;
                room.bindSender(sender);
                continue;
            }

            if (senderCache.get(room.roomSessionId) != null) {
                room.bindSender(senderCache.get(room.roomSessionId));
            } else {
                ChannelRoom.RoomSender sender = new ChannelRoom.RoomSender(room.roomSessionId);
                sender.firstName = ChannelRoom.firstNameLabel;
                sender.lastName = ChannelRoom.lastNameLabel;
                room.bindSender(sender);
            }
        }
    }

    private void requestRoomInfo(Set<String> userIds) {
        // Async load all the users who were not in the database so
        // that they are there for when we need to show a room with them

        for (final String sessionId : userIds) {
            if (loadingRoomIds.contains(sessionId)) {
                continue;
            }
            loadingRoomIds.add(sessionId);
            // On an error result the user is remembered as deleted.
            ApiFacade.loadUserProfile(sessionId, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 2) {
                        loadingRoomIds.remove(sessionId);
                        if (excludedRoomIds == null) {
                            excludedRoomIds = new HashSet<String>();
                        }
                        excludedRoomIds.add(sessionId);
                    }
                }
            });
        }
    }

    // Reads the senders for the given user ids from the user table and caches them.
    private List<ChannelRoom.RoomSender> loadSenders(Set<String> userIds, ContentResolver resolver) {
        List<ChannelRoom.RoomSender> list = new ArrayList<ChannelRoom.RoomSender>();
        Cursor userCursor = resolver.query(UsersTable.idsUri(new ArrayList<String>(userIds)), ChannelRoom.RoomSender.RoomSenderColumns.projection, null, null, null);

        if (userCursor != null) {
            try {
                while (userCursor.moveToNext()) {
                    ChannelRoom.RoomSender sender = new ChannelRoom.RoomSender(userCursor);

                    list.add(sender);
                    senderCache.put(sender.userId, sender);
                }
            } catch (Exception e) {
                Logger.error(Logger.TAG, e.toString(), e);
            } finally {
                userCursor.close();
            }
        }

        return list;
    }

    private Message2 queryLatestMessage(ContentResolver resolver, String roomId, long lastMessageTimestamp) {
        Message2 msgBlock = null;
        Cursor cursor = resolver.query(MessageTable.getLatestUri(roomId, Long.toString(lastMessageTimestamp)), ListQueries.MessageStatusColumns.messageStatusColumns, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    msgBlock = new Message2(cursor);
                }
            } catch (Exception e) {
                Logger.error(Logger.TAG, e.toString(), e);
            } finally {
                cursor.close();
            }
        }

        return msgBlock;
    }

    private List<ChannelRoom> queryRooms(ContentResolver resolver) {

        List<ChannelRoom> roomList = new ArrayList<ChannelRoom>();

        Cursor cursor = resolver.query(RoomTable.getByTypeUri("GROUP"),
                ListQueries.RoomColumns.roomColumns,
                null,
                null,
                null);

        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                if (cursor.getInt(3) > 0) {
                    roomList.add(new ChannelRoom(cursor));
                }
            }
        } catch (Exception e) {
            Logger.error(Logger.TAG, e.toString(), e);
        } finally {
            cursor.close();
        }
        return roomList;
    }


}

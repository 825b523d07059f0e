/*
 * Fetches chat rooms, a room's messages and a channel's blocked users through the ChatService. In
 * each onSuccess2 callback, the payload is queued on the CacheExecutor as a ListCacheTask paired
 * with the matching DAO. Both collaborators are injected in the constructor, so the load methods
 * depend on that injection having set them. The caller's ResultReceiver is handed to each
 * CacheRequest.
 */
package me.welretor.api.model.v2.services.loader;

import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.room.ChannelBlockedUser;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.api.model.v2.room.Room;
import me.welretor.api.model.v2.services.ChatService;
import me.welretor.cache.task.CacheExecutor;
import me.welretor.cache.task.CacheRequest;
import me.welretor.cache.task.ListCacheTask;
import me.welretor.db.dao.ChannelBlockedUserDao;
import me.welretor.db.dao.MessageDao;
import me.welretor.db.dao.RoomDao;

public class CacheLoader {
    /**
     * Package-private, which lets CacheLoaderBinder in the same package assign it.
     */
    CacheExecutor requestQueue;
    ChatService service;

    public CacheLoader() {
        // Injection must finish before any load method runs, since each load method calls service
        // and each callback submits to requestQueue.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }

    public void loadItems(ResultReceiver receiver) {
        service.fetchRooms(new CacheRequest<List<Room>>(receiver) {
            List<Room> rooms = new ArrayList<Room>();

            @Override
            protected void onSuccess2(ApiResponse<List<Room>> response) {
                if (response.isSuccess()) {
                    rooms.addAll(response.getValue());
                }
                // Only successful, non-empty responses reach here; the value goes to the cache.
                requestQueue.submit(new ListCacheTask(new RoomDao(), response.getValue()), this);
            }
        });
    }


    /**
     * index is passed straight to fetchChatMessages; roomId is final so the anonymous callback can
     * read it.
     */
    public void loadEntries(ResultReceiver receiver, final int roomId, int index) {
        service.fetchChatMessages(roomId, index, new CacheRequest<List<Message2>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<Message2>> response) {
                List<Message2> list = response.getValue();
                // Each message is given the roomId the request was made for before caching, so the
                // cached messages carry that room id; the loop needs a non-null value list.
                for (Message2 message : list) {
                    message.setRoomId(roomId);
                }

                requestQueue.submit(new ListCacheTask(new MessageDao(), list), this);
            }
        });
    }

    /**
     * Blocked users for the channel are cached exactly as returned, with no change to individual
     * items.
     */
    public void loadGroups(ResultReceiver receiver, String channelId) {
        service.fetchBlockedUsers(channelId, new CacheRequest<List<ChannelBlockedUser>>(receiver) {
            @Override
            protected void onSuccess2(ApiResponse<List<ChannelBlockedUser>> response) {
                requestQueue.submit(new ListCacheTask(new ChannelBlockedUserDao(), response.getValue()), this);
            }
        });
    }
}

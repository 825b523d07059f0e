/*
 * Serves as the front for channel state: it answers block and room lookups from two in-memory
 * caches and turns block, message, room and join actions into jobs on the injected job manager.
 * One instance is created lazily and then shared. Its constructor injects the job manager first,
 * then builds the block and room caches, each of which starts loading at once. Block changes
 * update the cache immediately and also queue a job. Room creation, removal and joining only queue
 * jobs, and the room cache catches up when its table changes.
 */
package me.welretor.cache.channel;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.room.ChannelBlockedUser;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.api.model.v2.room.Room;
import me.welretor.events.UserSyncData;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.action.BlockUserJob;
import me.welretor.jobs.action.CreateRoomJob;
import me.welretor.jobs.action.JoinChannelJob;
import me.welretor.jobs.action.SendMessageJob;
import me.welretor.jobs.action.SessionChannelCreationJob;
import me.welretor.model.UserProfile;

public class ChannelCacheManager implements CacheType {

    private Context context;
    private BlockCache blockCache;
    private RoomCache roomCache;
    /**
     * The job manager, set by configuration injection in the constructor or by CacheInjector;
     * every action method needs it non-null.
     */
    JobManagerSingleton bus;


    private static ChannelCacheManager instance;


    private ChannelCacheManager(Context context) {
        this.context = context.getApplicationContext();
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        blockCache = new BlockCache(this.context);
        roomCache = new RoomCache(this.context);
    }


    /**
     * The first call fixes the application context; contexts passed on later calls are ignored.
     */
    public static ChannelCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelCacheManager(context);
        }
        return instance;
    }

    public boolean isBlocked(String key) {
        return blockCache.containsBlock(key);
    }

    public void removeBlock(ChannelBlockedUser blockedUser) {
        blockCache.removeBlock(blockedUser.getUserId());
        // true marks the job as an unblock; addBlock passes false.
        bus.addJob(new BlockUserJob(blockedUser, true));

    }

    public void addBlock(ChannelBlockedUser blockedUser) {
        blockCache.putBlock(blockedUser);
        bus.addJob(new BlockUserJob(blockedUser, false));
    }

    public void updateRoom(Message2 message) {
        bus.addJobInBackground(new SendMessageJob(message));
    }


    public void loadRoom(int id) {
        // The third argument is the cached room's member count, or 0 when the room is not cached;
        // for example, loadRoom(7) with no cached room "7" passes 0.
        bus.addJob(new JoinChannelJob(id, true, roomCache.getRoomVersion(Integer.toString(id))));
    }

    public boolean isRoomValueSet(String userId, String type) {
        return !org.apache.commons.lang3.StringUtils.isEmpty(roomCache.getRoomValue(userId, type));
    }

    public void addToGroupRoom(UserProfile userProfile) {
        // The lookup uses the profile's getUserId, while the new room's member list uses its getId
        // and the current user's id.
        String roomString = roomCache.getRoomValue(userProfile.getUserId(), "GROUP");

        if(org.apache.commons.lang3.StringUtils.isEmpty(roomString)){
            List<String> users = new ArrayList<>();
            users.add(userProfile.getId());
            users.add(AppPreferences.getUserId(WelreTorApplication.getInstance()));
            Room
                room = new Room("GROUP", "", users, Calendar.getInstance().getTime());
            createRoom(room, userProfile);
        } else {
            // When a value already exists, a SyncEntry event carries it instead of a new room
            // being created.
            EventBus.getDefault().post(new UserSyncData.SyncEntry(roomString, userProfile, true));
        }


    }

    private void createRoom(Room room, UserProfile me) {
        bus.addJob(new CreateRoomJob(room, me));
    }


    public void removeRoom(String id) {
        bus.addJob(new SessionChannelCreationJob(id));
    }


    public Room getRoom(String roomId) {
        return roomCache.getRoom(roomId);
    }

    public ChannelBlockedUser getBlock(String userId) {
        return blockCache.getBlock(userId);
    }



}

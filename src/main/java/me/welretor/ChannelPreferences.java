/*
 * Stores chat channel state for each room: an int under "channel_", a notification toggle,
 * last-received and max-index counters, and draft text. It also keeps a few global values: the
 * active room, the deleted users and a new-message flag. Every value lives in one preferences file
 * named after the current session id, so two sessions never read each other's data. All methods
 * are static and synchronized on the class, so a read-then-write such as incrementMaxIndex cannot
 * interleave with another call here.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import me.welretor.events.Marker2;
import me.welretor.util.prefs.DdSharedPreferences;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class ChannelPreferences {

    /**
     * Builds the file name from the loaded session's id, so id "abc" gives "abc_Channel".
     * SessionHolder must already hold a session, or getId() fails.
     */
    public static synchronized String getPrefsName(Context context) {
        String token = SessionHolder.getInstance(context).getSession().getId();
        return token + "_Channel";
    }

    public static synchronized void setChannelIndex(Context context, String roomId, int unreadCount) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        SharedPreferences.Editor editor = prefs.edit();
        
        // The key is "channel_" plus the room id; removeChannel deletes the same key.
        editor.putInt("channel_"+roomId, unreadCount);
        editor.apply();
    }

    public static synchronized void setShowNotification(Context context, String roomId, boolean isShow) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("channel_show_notification_"+roomId, isShow);
        editor.apply();
    }

    public static synchronized boolean isShowNotification(Context context, String roomId) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        boolean isShowNotification;
        // A room with no stored value counts as showing notifications. The default argument is
        // also true, so both branches agree.
        if(prefs.contains("channel_show_notification_"+roomId)){
            isShowNotification = prefs.getBoolean("channel_show_notification_"+roomId, true);
        }
        else{
            isShowNotification = true;
        }
        return isShowNotification;
    }

    public static synchronized void setLastReceived(Context context, String roomId, int lastReceived) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("channel_last_received_"+roomId, lastReceived);
        editor.apply();
    }
    public static synchronized int getLastReceived(Context context, String roomId) {
        // Returns 0 for a room that has never been set.
        return DdSharedPreferences.getPrefs(context, getPrefsName(context)).getInt("channel_last_received_"+roomId, 0);
    }

    // Defaults to half of Integer.MAX_VALUE
    public static synchronized int getMaxIndex(Context context, String roomId) {
        return DdSharedPreferences.getPrefs(context, getPrefsName(context)).getInt("channel_max_index_"+roomId,1073741823);
    }

    public static synchronized void incrementMaxIndex(Context context, String roomId) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        SharedPreferences.Editor editor = prefs.edit();

        // Writes the current value, or the default, plus one, so a fresh room goes from 1073741823
        // to 1073741824. The class lock keeps the read and the write together.
        editor.putInt("channel_max_index_"+roomId, getMaxIndex(context,roomId)+1);
        editor.apply();
    }

    public static synchronized void setEditText(Context context, String roomId, String text) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        SharedPreferences.Editor editor = prefs.edit();
        // Empty or null text removes the key instead of storing "", so getEditText falls back to
        // its "" default and no blank drafts are kept.
        if(StringUtils.isEmpty(text)) {
            editor.remove("channel_edit_text_" + roomId);
        }else {
            editor.putString("channel_edit_text_" + roomId, text);
        }
        editor.apply();
    }

    public static synchronized String getEditText(Context context, String roomId) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        return prefs.getString("channel_edit_text_"+roomId,"");
    }

    public static synchronized void setActiveRoomId(Context context, String roomId) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        SharedPreferences.Editor editor = prefs.edit();

        // This is one global key, not one per room, so setting a room replaces the previous active
        // room.
        editor.putString("channel_active_roomid",roomId);
        editor.apply();
    }

    public static synchronized void clearActiveRoomId(Context context) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove("channel_active_roomid");
        editor.apply();
    }

    public static synchronized String getActiveRoomId(Context context) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        // Null when no room is active, including after clearActiveRoomId or clearAll.
        return prefs.getString("channel_active_roomid", null);
    }
    
    public static synchronized void setDeletedUsers(Context context, Set<String> users) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putStringSet("deleted_users",users);
        editor.apply();
    }

    public static synchronized Set<String> getDeletedUsers(Context context) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        // Returns null, not an empty set, when no set has been stored.
        return prefs.getStringSet("deleted_users",null);
    }

    public static synchronized void setNewMessage(Context context, boolean newMessage) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("channel_new_message",newMessage);
        editor.apply();
        // The event is posted after apply, so a subscriber that calls hasNewMessage reads the new
        // value. It is posted even when the value did not change.
        EventBus.getDefault().post(new Marker2());
    }

    public static synchronized boolean hasNewMessage(Context context) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        return prefs.getBoolean("channel_new_message",false);
    }

    public static synchronized void clearAll(Context context) {
        // Wipes every key in this session's file, including the global keys that removeChannel
        // leaves alone.
        DdSharedPreferences.getPrefs(context, getPrefsName(context)).edit().clear().apply();
    }
    
    public static synchronized void removeChannel(Context context, String roomId) {
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, getPrefsName(context));
        SharedPreferences.Editor editor = prefs.edit();

        // Removes all five per-room keys. The active room id, deleted users and new-message flag
        // stay.
        editor.remove("channel_edit_text_"+roomId);
        editor.remove("channel_"+roomId);
        editor.remove("channel_show_notification_"+roomId);
        editor.remove("channel_last_received_"+roomId);
        editor.remove("channel_max_index_"+roomId);
        editor.apply();
    }
}

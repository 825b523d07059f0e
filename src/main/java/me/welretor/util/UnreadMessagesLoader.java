package me.welretor.util;

import android.content.Context;
import android.database.Cursor;

import me.welretor.AppPreferences;
import me.welretor.ChannelPreferences;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.util.prefs.DdSharedPreferences;

/**
 * Counts a chat room's unread messages: messages from other users after the last message the
 * user has seen there, whose index the message screens store as "channel_" + room id.
 */
public class UnreadMessagesLoader {

    private static final String[] COLUMNS = {"message.message_index", "message.user_id"};

    private final Context context;

    public UnreadMessagesLoader(Context context) {
        // The application context, so the loader holds no activity.
        this.context = context.getApplicationContext();
    }

    public int getUnreadCount(String roomId) {
        // The range starts one past the last seen index; with none stored (0) it starts at index
        // 1.
        int lastSeenIndex = DdSharedPreferences.getPrefs(context, ChannelPreferences.getPrefsName(context))
                .getInt("channel_" + roomId, 0);
        String currentUserId = AppPreferences.getUserId(context);

        Cursor cursor = context.getContentResolver().query(
                MessageTable.getMessagesRangeUri(roomId, lastSeenIndex + 1, -1, 1), COLUMNS, null, null, null);
        // A null cursor reads as no unread messages.
        if (cursor == null) {
            return 0;
        }
        int unread = 0;
        try {
            while (cursor.moveToNext()) {
                // With no user id stored, every message counts. A message with a null user id also
                // counts.
                if (currentUserId == null || !currentUserId.equals(cursor.getString(1))) {
                    unread++;
                }
            }
        } finally {
            cursor.close();
        }
        return unread;
    }
}

/*
 * Keeps two in-memory maps built from one query on the room membership URI: rooms by id, and room
 * entries keyed by the string in column 11 of each row. The constructor registers a content
 * observer on the room table URI, not the queried URI, and starts a load. Each change triggers a
 * full reload on a background task, which then posts a CacheRecordHolder event tagged
 * CHANNEL_ROOM_CACHE_MANAGER. The getters read whatever the maps hold at that moment and return
 * "", 0 or null when nothing matches.
 */
package me.welretor.cache.channel;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.room.Room;
import me.welretor.db.tables.channel.RoomTable;
import me.welretor.db.tables.channel.RoomUserTable;
import me.welretor.events.cache.CacheRecordHolder;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

class RoomCache implements CacheListener {

    private static final String TAG = ClassNames.getClassName(RoomCache.class);
    private Context context;
    /**
     * Concurrent maps, because the background load clears and fills them while callers read.
     */
    private Map<String, RoomEntry> roomEntries = new ConcurrentHashMap<>();
    private Map<String, Room> rooms = new ConcurrentHashMap<>();


    protected RoomCache(Context context) {
        this.context = context.getApplicationContext();
        this.context.getContentResolver().registerContentObserver(RoomTable.CONTENT_URI, true,  new CacheChangeObserver
                (this));
        loadRooms();
    }

    /**
     * Returns the entry's value only when its stored type equals type exactly; an entry of another
     * type, or no entry, gives "".
     */
    public String getRoomValue(String userId, String type) {
        if(roomEntries != null && roomEntries.containsKey(userId)) {
            RoomEntry entry = roomEntries.get(userId);
            if(entry.getType().equals(type)) {
                return entry.getValue();
            }
        }

        return "";
    }

    /**
     * Returns the member count of the cached room, or 0 if the room is absent.
     */
    public int getRoomVersion(String roomId) {
        if(rooms != null && rooms.containsKey(roomId)) {
            return rooms.get(roomId).getMemberCount();
        }

        return 0;
    }

    @Override
    public void refresh() {
        loadRooms();
    }

    protected Room getRoom(String roomId) {

        if(rooms != null && rooms.containsKey(roomId)) {
            return rooms.get(roomId);
        }

        return null;
    }

    private void loadRooms() {
        WelreTorApplication.checkDatabaseEncryption();
        new LoadRoomsTask().execute();
    }


    private class LoadRoomsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = context.getContentResolver().query(RoomUserTable.CONTENT_URI, ListQueries.RoomMembershipColumns.roomMembershipColumns, null,
                    null, null);
            if (cursor == null) return null;

            try {
                // Both maps are cleared first, so a reader during a reload may see them empty or
                // partly filled.
                roomEntries.clear();
                rooms.clear();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // A row with a blank column 11 adds a room but no entry.
                    if(org.apache.commons.lang3.StringUtils.isNotBlank(cursor.getString(11))){
                        // value comes from column 1, type from column 2 and key from column 11; a
                        // later row with the same key replaces the earlier entry.
                        RoomEntry entry = new RoomEntry(cursor.getString(1), cursor.getString(2), cursor.getString(11));
                        roomEntries.put(entry.getKey(), entry);
                    }

                    Room
                            room = Room.fromCursor(cursor);
                    // Rows with the same room id overwrite each other, so the last row read wins.
                    rooms.put(room.getId(), room);
                }
            } catch (Exception e) {
                // An exception stops the scan and leaves partial maps; the cursor is closed and
                // the event is posted anyway.
                Logger.error(TAG, e.getLocalizedMessage(), e);
            } finally {
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            EventBus.getDefault().post(new CacheRecordHolder(CacheType.CacheKind.CHANNEL_ROOM_CACHE_MANAGER));
        }
    }

    private class RoomEntry {
        String value;
        String type;
        String key;

        public RoomEntry(String value, String type, String key) {
            this.value = value;
            this.type = type;
            this.key = key;
        }


        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }

}

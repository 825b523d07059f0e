/*
 * Defines the room_user membership table with its user index and content URIs. Each row ties a
 * user id to a room_id, which references the room table with cascading delete and update.
 * createTable builds the table before the index. CONTENT_URI and contentUri5 are aliases of
 * contentUri.
 */
package me.welretor.db.tables.channel;

import android.net.Uri;

import me.welretor.db.provider.BaseTable;
import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class RoomUserTable extends BaseTable{

	 public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("room_user").build();
	 public static final Uri CONTENT_URI = contentUri;
	 public static final Uri contentUri5 = contentUri;
	 public static final String mimeTypeDir = resources.getString(R.string.provider_room_user_mimeType_dir);

    public static Uri getByRoomIdUri(String roomId)
    {
        return contentUri.buildUpon().appendPath("room_id").appendPath(roomId).build();
    }

    public static void createTable(SQLiteDatabase db)
    {
        createChannelRoomUserTable(db);
        createUserIdIndex(db);
    }
    public static void dropTable(SQLiteDatabase db)
    {
        dropChannelRoomUserTable(db);
    }


    private static void createChannelRoomUserTable(SQLiteDatabase db)
    {
        // A user is stored once per room. Adding the same user to the same room again replaces the
        // row, which resets is_deleted to 0 unless a value is given.
        db.execSQL("CREATE TABLE room_user ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "room_id INTEGER NOT NULL"+
                " REFERENCES room"
                                +" (room_id)"+
                                " ON DELETE CASCADE ON UPDATE CASCADE "+
                             ", "+
                "user_id TEXT NOT NULL, "+
                "is_deleted INTEGER DEFAULT 0, "+
                " UNIQUE (room_id, user_id) ON CONFLICT REPLACE)" );
    }

    private static void dropChannelRoomUserTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS room_user");
    }
    /**
     * The index behind the unique constraint leads with room_id, so this separate index serves
     * lookups by user_id alone.
     */
    private static void createUserIdIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX " +
                " room_user_user_id" +
                " ON room_user( user_id )");
    }

}

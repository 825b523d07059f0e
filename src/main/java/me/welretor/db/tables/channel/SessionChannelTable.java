/*
 * Defines the session_channel table, which maps item ids to room ids, along with its item index
 * and content URIs. The URI path is session_channel_room while the table is session_channel.
 * getItemUri addresses mappings by item as item/<itemId>, and createTable makes the table before
 * the index.
 */
package me.welretor.db.tables.channel;

import android.net.Uri;

import me.welretor.db.provider.BaseTable;
import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class SessionChannelTable extends BaseTable {

    public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("session_channel_room").build();
    public static final Uri contentUri6 = contentUri;
    public static final String mimeTypeDir = resources.getString(R.string.provider_session_channel_mimeType_dir);

    public static Uri getItemUri(String itemId)
    {
        return contentUri.buildUpon().appendPath("item").appendPath(itemId).build();
    }
    public static void createTable(SQLiteDatabase db)
    {
        createSessionChannelTable(db);
        createItemIdIndex(db);
    }
    public static void dropTable(SQLiteDatabase db)
    {
        dropSessionChannelTable(db);
    }


    private static void createSessionChannelTable(SQLiteDatabase db)
    {
        // Fails if the table already exists. Each (room_id, item_id) pair is kept once, and a
        // repeated pair replaces the row.
        db.execSQL("CREATE TABLE session_channel ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "item_id TEXT NOT NULL, "+
                "room_id TEXT NOT NULL, "+
                " UNIQUE (room_id, item_id) ON CONFLICT REPLACE)" );
    }

    private static void dropSessionChannelTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS session_channel");
    }
    /**
     * This index leads with item_id because the unique index leads with room_id and cannot serve
     * lookups by item alone.
     */
    private static void createItemIdIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX " +
                " session_channel_item_id" +
                " ON session_channel( item_id,room_id )");
    }

}

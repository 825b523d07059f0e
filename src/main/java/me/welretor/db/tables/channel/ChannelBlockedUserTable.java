/*
 * Defines the channel_blocked_user table, which records a block time per user id, together with
 * its index and content URIs. createTable creates the table and then the user_id index, in that
 * order because the index names the table. dropTable removes both, since SQLite drops a table's
 * indexes with it. contentUri2 and CONTENT_URI are aliases of contentUri.
 */
package me.welretor.db.tables.channel;

import android.net.Uri;

import me.welretor.db.provider.BaseTable;
import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class ChannelBlockedUserTable extends BaseTable {

    public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("channel_blocked_user").build();
    public static final Uri CONTENT_URI = contentUri;
    public static final Uri contentUri2 = contentUri;
    public static final String mimeTypeDir = resources.getString(R.string.provider_channel_block_user_mimeType_dir);

    /**
     * Builds channel_blocked_user/user_id/<userId> to look up one blocked user.
     */
    public static Uri getByUserIdUri(String userId)
    {
        return contentUri.buildUpon().appendPath("user_id").appendPath(userId).build();
    }

    public static void createTable(SQLiteDatabase db)
    {
        createLocationTable(db);
        createUserIdIndex(db);
    }
    public static void dropTable(SQLiteDatabase db)
    {
        dropLocationTable(db);
    }


    private static void createLocationTable(SQLiteDatabase db)
    {
        // user_id has no declared type. Blocking the same user again replaces the row, so
        // block_time holds the latest value written.
        db.execSQL("CREATE TABLE channel_blocked_user ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id REFERENCES message"
                               +" (user_id)"+
                               " ON DELETE CASCADE ON UPDATE CASCADE "+
                ", "+
                "block_time INTEGER NOT NULL, "+
                " UNIQUE (user_id) ON CONFLICT REPLACE)");
    }

    private static void dropLocationTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS channel_blocked_user");
    }

    private static void createUserIdIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX " +
                " channel_blocked_user_user_id" +
                " ON channel_blocked_user( user_id )");
    }
}

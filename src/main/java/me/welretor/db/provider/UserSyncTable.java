/*
 * Defines the user_sync table, which holds one action record per pair of action type and mapping
 * id. It also supplies the selection clause and arguments that find such a record. The clause and
 * the argument array must be used together, since both give type first and mapping id second.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserActionType;

import net.sqlcipher.database.SQLiteDatabase;

public class UserSyncTable extends BaseTable{
    public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("user_sync").build();
    public static final Uri CONTENT_URI = contentUri;
    public static final String mimeTypeDir = resources.getString(R.string.provider_user_sync_mimeType_dir);
    public static final String mimeTypeItem = resources.getString(R.string.provider_user_sync_mimeType_item);

    /**
     * Matches the table's unique pair, so a query using it returns at most one row.
     */
    public static String selectionClause() {
        return Columns.TYPE + " = ? AND " + Columns.MAPPING_ID + " = ? ";
    }

    /**
     * The type is stored as the enum's ordinal; the third constant becomes "2", so reordering the
     * UserActionType constants changes which rows match. userId fills the mapping_id placeholder.
     */
    public static String[] selectionArgs(UserActionType userActionType, String userId) {
        return new String[] { userActionType.ordinal() + "", userId };
    }

    public static void create(SQLiteDatabase db) {
        // This table uses IF NOT EXISTS, unlike the other tables, so calling create on a database
        // that already has it does nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + BaseTable.Tables.USER_SYNC + " (" +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        Columns.TYPE + " INTEGER NOT NULL," +
                        Columns.ACTION_ID + " TEXT," +
                        Columns.MAPPING_ID + " TEXT NOT NULL," +
                        Columns.METADATA + " TEXT," +
                        Columns.IS_WAITLISTED + " INTEGER, " +
                        "UNIQUE ( " + Columns.TYPE + "," + Columns.MAPPING_ID + ") ON CONFLICT REPLACE" +
                        ")"
        );
    }

    public static void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + BaseTable.Tables.USER_SYNC);
    }
}

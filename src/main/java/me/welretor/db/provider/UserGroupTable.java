/*
 * Defines the user_group table that links groups to users, with its URI and MIME types. The pair
 * of group_id and group_user_id is unique, so adding a user to a group twice keeps one row.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class UserGroupTable extends BaseTable{
	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("user_group").build();
	public static final String mimeTypeDir = resources.getString(R.string.provider_usergroups_mimeType_dir);
	public static final String mimeTypeItem = resources.getString(R.string.provider_usergroups_mimeType_item);

	public static void create(SQLiteDatabase db) {
        // Only the user reference cascades on delete; group_id references group_app(group_id) with
        // no delete action. The cascade takes effect only while SQLite foreign key enforcement is
        // on.
        db.execSQL("CREATE TABLE " + Tables.USER_GROUP + " (" +
                _ID   + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.GROUP_ID                             + " INTEGER  REFERENCES " +BaseTable.Tables.GROUP + "(" + Columns.GROUP_ID+ ")," +
                Columns.GROUP_USER_ID                              + " INTEGER REFERENCES " +BaseTable.Tables.USER + "(" + Columns.USER_ID+ ") ON DELETE CASCADE, " +
              "UNIQUE ( " + Columns.GROUP_ID + ", " + Columns.GROUP_USER_ID +"   ) ON CONFLICT REPLACE" +
              ") ");
	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+Tables.USER_GROUP);
	}
}

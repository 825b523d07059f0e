/*
 * Defines the user_exhibitor_mapping table, which pairs an item id with a user id. It also
 * provides URIs that list the users, or the user ids, for one exhibitor booth id. Each pair of
 * item and user is stored once, and inserting it again replaces the row.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class UserExhibitorMappingTable extends BaseTable{
	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("user_exhibitor_mapping").build();
	public static final String mimeTypeDir = resources.getString(R.string.provider_user_exhibitor_mapping_mimeType_dir);
	/**
	 * The item MIME type comes from the survey_questions item string resource.
	 */
	public static final String mimeTypeItem = resources.getString(R.string.provider_survey_questions_mimeType_item);

	/**
	 * "b1" gives .../user_exhibitor_mapping/item/b1/users. itemUserIdsUri differs only in its last
	 * segment, user_ids.
	 */
	public static Uri itemUsersUri(String exhibitorBoothId) {
		return contentUri.buildUpon().appendPath("item").
								appendPath(exhibitorBoothId).appendPath("users").build();
	}
	
	public static Uri itemUserIdsUri(String exhibitorBoothId) {
		return contentUri.buildUpon().appendPath("item").
								appendPath(exhibitorBoothId).appendPath("user_ids").build();
	}

	public static void create(SQLiteDatabase db) {
        // user_id is TEXT here, the same type as user.user_id, while mapping_id is an INTEGER.
        db.execSQL("CREATE TABLE " + Tables.USER_EXHIBITOR_MAPPING + " (" +
                _ID   + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Columns.MAPPING_ID  + " INTEGER, " +
                Columns.ITEM_ID  + " TEXT, " +
                Columns.USER_ID  + " TEXT, " +
                " UNIQUE (" + Columns.ITEM_ID + ", " + Columns.USER_ID + ") ON CONFLICT REPLACE" +
                ")");

	}
	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+Tables.USER_EXHIBITOR_MAPPING);
	}

}

/*
 * Defines the activity_group table in the SQLCipher database. It holds the table's content URI,
 * its MIME type strings and the statements that create and drop it. create builds the table and
 * then its index. A row is unique by the pair of activity_group_id and grouping_id, so inserting
 * an existing pair replaces the old row.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class ActivityGroupTable extends BaseTable{
	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("activity_group").build();
	public static final Uri CONTENT_URI = contentUri;
	public static final String mimeTypeDir = resources.getString(R.string.provider_activitygroup_mimeType_dir);
	public static final String mimeTypeItem = resources.getString(R.string.provider_activitygroup_mimeType_item);

	/**
	 * For user id "42" this gives .../activity_group/user/42. appendPath encodes the id, so
	 * reserved characters stay inside one segment.
	 */
	public static Uri userUri(String userId) {
		return contentUri.buildUpon().appendPath("user").appendPath(userId).build();
	}
	
	public static Uri byIdUri(String id) {
		return contentUri.buildUpon().appendPath(id).build();
	}

	/**
	 * grouping_id defaults to the text '0', so rows inserted without it all share that grouping
	 * and differ only by activity_group_id.
	 */
	public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + BaseTable.Tables.ACTIVITY_GROUP + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.ACTIVITY_GROUP_ID  + " TEXT NOT NULL, " +
                Columns.TYPE + " TEXT, " +
                Columns.VERB + " TEXT, " +
                Columns.ACTIVITY_TYPE + " TEXT, " +
                Columns.UPDATED + " INTEGER DEFAULT 0, " +
                Columns.NUMBER_ACTIVITY_GROUPED + " INTEGER DEFAULT 1, " +
                Columns.ACTIVITIES + " TEXT, " +
                Columns.GROUPING_ID  + " TEXT DEFAULT '0', " +
                Columns.COMPONENT  + " TEXT , " +
                "UNIQUE (" + Columns.ACTIVITY_GROUP_ID + "," + Columns.GROUPING_ID +") ON CONFLICT REPLACE" +
                ")");
        // The index is built after the table because CREATE INDEX needs the table to exist.
        createIndexes(db);

	}
	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+BaseTable.Tables.ACTIVITY_GROUP);
	}
	
	/**
	 * The index leads with grouping_id, so a lookup by grouping alone, or by grouping and group
	 * id, can use it. It has no IF NOT EXISTS and runs only from create, right after the table is
	 * made.
	 */
	private static void createIndexes(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX  "+BaseTable.Tables.ACTIVITY_GROUP+"_"+Columns.GROUPING_ID+" ON "+BaseTable.Tables.ACTIVITY_GROUP+"( "+Columns.GROUPING_ID+" ," +Columns.ACTIVITY_GROUP_ID+")");
    }
}

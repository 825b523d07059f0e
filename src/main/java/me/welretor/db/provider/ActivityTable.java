/*
 * Defines the activity table, which has one row per activity inside an activity group. It holds
 * URIs for activities, new activities and two item counts, plus the MIME types and the create and
 * drop statements. create makes the table and then two indexes. Rows are unique by the pair of
 * activity_id and activity_group_id, so the same activity can appear under several groups, while a
 * repeat insert of one pair replaces the earlier row.
 */
package me.welretor.db.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class ActivityTable extends BaseTable{
	public static final Uri activityUri = BaseTable.contentUri.buildUpon().appendPath("activity").build();
	public static final Uri CONTENT_URI = activityUri;
    /**
     * new_activity and the two count paths below sit directly under the authority. They are not
     * children of activityUri.
     */
    public static final Uri newActivityUri = BaseTable.contentUri.buildUpon().appendPath("new_activity").build();
    public static final Uri activityFeedItemCountUri = BaseTable.contentUri.buildUpon().appendPath("activity_feed_item_count").build();
    public static final Uri activityFeedWithGroupingIdItemCountUri = BaseTable.contentUri.buildUpon().appendPath("activity_feed_with_grouping_id_item_count").build();
    public static final String mimeTypeDir = resources.getString(R.string.provider_activity_mimeType_dir);
	public static final String mimeTypeItem = resources.getString(R.string.provider_activity_mimeType_item);

	/**
	 * Appends the given string as one path segment under activityUri; "17" gives .../activity/17.
	 */
	public static Uri byIdUri(String userId) {
		return activityUri.buildUpon().appendPath(userId).build();
	}

	public static void create(SQLiteDatabase db) {
        // source_user_id references user(user_id). mapping_id, activity_id and activity_group_id
        // are the NOT NULL text columns, and the three flag columns at the end default to 0.
        db.execSQL("CREATE TABLE " + BaseTable.Tables.ACTIVITY + " (" +
        		BaseColumns._ID 						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Columns.ACTIVITY_ID 					+ " TEXT NOT NULL, " +
        		Columns.ACTIVITY_GROUP_ID				+ " TEXT NOT NULL, " +
        		Columns.CREATED							+ " INTEGER DEFAULT 0, " +
        		Columns.CALL_TO_ACTION 					+ " TEXT, " +
        		Columns.CHECKIN_ASSOCIATIONS 			+ " TEXT, " +
        		Columns.COMMENTS 						+ " TEXT, " +
        		Columns.IMAGES							+ " TEXT, " +
        		Columns.LIKES 							+ " TEXT, " +
        		Columns.OFFERS 							+ " TEXT, " +
        		Columns.METADATA_TAGS 					+ " TEXT, " +
        		Columns.MAPPING_ID 						+ " TEXT NOT NULL, " +
        		Columns.SOURCE_USER_ID 					+ " INTEGER REFERENCES " +BaseTable.Tables.USER + "(" + Columns.USER_ID + "), " +
        		Columns.TARGET_DESCRIPTION 				+ " TEXT, " +
        		Columns.TARGET_ID 						+ " TEXT, " +
        		Columns.TARGET_IMAGE_URL 				+ " TEXT, " +
        		Columns.TARGET_NAME 					+ " TEXT, " +
        		Columns.TARGET_DATA_TYPE 				+ " TEXT, " + 
        		Columns.TARGET_FACT 					+ " TEXT, " +
        		Columns.TARGET_FACT_TYPE 				+ " TEXT, " +
        		Columns.TARGET_ITEM_TYPE 				+ " TEXT, " +
        		Columns.TYPE 							+ " TEXT, " +
        		Columns.VERB 							+ " TEXT, " +
        		Columns.ACTIVITY_CONTEXT 				+ " TEXT, " +
                Columns.NOTES 							+ " TEXT, " +
                Columns.COMPONENT                          + " TEXT, " +
                Columns.VIDEO_URL                          + " TEXT, " +
                Columns.PAYLOAD                             + " TEXT, " +
                Columns.HAS_USER_PERFORMED_CURRENT_ACTION   + " INTEGER DEFAULT 0, " +
                Columns.IS_PROMOTED                 + " INTEGER DEFAULT 0, " +
                Columns.SHOWN_ON_DEFAULT_ACTIVITY_FEED + " INTEGER DEFAULT 0, " +
               "UNIQUE (" + Columns.ACTIVITY_ID + "," + Columns.ACTIVITY_GROUP_ID +") ON CONFLICT REPLACE" +
                ")");
        // The indexes are created only after the table exists.
        createIndexes(db);
	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+BaseTable.Tables.ACTIVITY);
	}

    private static void createIndexes(SQLiteDatabase db) {
        // Leads with activity_group_id, so queries filtering by group can use it, with activity_id
        // second.
        db.execSQL("CREATE INDEX  "+BaseTable.Tables.ACTIVITY+"_"+Columns.ACTIVITY_GROUP_ID+" ON "+BaseTable.Tables.ACTIVITY+"( "+Columns.ACTIVITY_GROUP_ID+","+Columns.ACTIVITY_ID+" )");
        // Pairs source_user_id with type, so queries on one user's activities, optionally of one
        // type, can use it.
        db.execSQL("CREATE INDEX  "+BaseTable.Tables.ACTIVITY+"_"+Columns.SOURCE_USER_ID+" ON "+BaseTable.Tables.ACTIVITY+"( "+Columns.SOURCE_USER_ID+" , "+Columns.TYPE+" )");
    }

}

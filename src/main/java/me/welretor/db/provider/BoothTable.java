/*
 * Defines the booth table, which stores each booth's id, name, level, position and size. It also
 * holds the URIs that address booths by id, by level, all at once, or by an item query. create
 * adds an index on level_id after the table, and a row with an existing id is replaced.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class BoothTable extends BaseTable{
	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("booth").build();
	public static final Uri CONTENT_URI = contentUri;
	/**
	 * The MIME types come from the businesses string resources, not from a booth-specific pair.
	 */
	public static final String mimeTypeDir = resources.getString(R.string.provider_businesses_mimeType_dir);
	public static final String mimeTypeItem = resources.getString(R.string.provider_businesses_mimeType_item);

	public static Uri byIdUri(String id) {
		return contentUri.buildUpon().appendPath(id).build();
	}
	
	public static Uri levelUri(String levelId) {
		return contentUri.buildUpon().appendPath("level").appendPath(levelId).build();
	}

	public static Uri allUri() {
		return contentUri.buildUpon().appendPath("all").build();
	}

	/**
	 * The query becomes one encoded path segment, so "a/b" gives .../booth/item/a%2Fb and stays a
	 * single segment.
	 */
	public static Uri itemUri(String query) {
		return contentUri.buildUpon().appendPath("item").appendPath(query).build();
	}

	public static void create(SQLiteDatabase db) {
        // left, top, width and height are stored as TEXT, so comparisons and sorts on them follow
        // text order unless the query casts them.
        db.execSQL("CREATE TABLE " + BaseTable.Tables.BOOTH + " (" +
                _ID                                     + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.ID                              + " TEXT NOT NULL," +
                Columns.BOOTH_NAME                         + "  TEXT, " +
                Columns.LEFT                            + " TEXT, " +
                Columns.TOP                             + " TEXT, " +
                Columns.WIDTH                           + " TEXT, " +
                Columns.HEIGHT                          + " TEXT ," +
                Columns.LEVEL_ID                        + " TEXT ," +
            	"UNIQUE ("+Columns.ID+") ON CONFLICT REPLACE" +
                ")");
        createIndexes(db);
	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+BaseTable.Tables.BOOTH);
	}
	
	private static void createIndexes(SQLiteDatabase db){
		// Indexes level_id alone. It runs only from create, after the table is made.
		db.execSQL("CREATE INDEX  "+BaseTable.Tables.BOOTH+"_"+Columns.LEVEL_ID+" ON "+BaseTable.Tables.BOOTH+"( "+Columns.LEVEL_ID+" )");
	}
}

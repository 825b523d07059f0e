/*
 * Defines the badges table, its content URI .../badge and its directory MIME type, and the
 * statements that create and drop it. Rows are keyed by badge_id, so inserting a badge whose id
 * already exists replaces that row.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class BadgesTable extends BaseTable{
	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("badge").build();
	public static final Uri CONTENT_URI = contentUri;
	public static final String mimeTypeDir = resources.getString(R.string.provider_badge_mimeType_dir);

	public static void create(SQLiteDatabase db) {
        // badge_id defaults to 0, so badges inserted without an id all collide on 0 and each
        // replaces the previous one. The name column is the text "name", shared with Columns.NAME.
        db.execSQL("CREATE TABLE " + BaseTable.Tables.BADGES + " (" +
                _ID                         + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.BADGE_ID                + " INTEGER DEFAULT 0," +
                Columns.BADGE_NAME+ " TEXT," +
                Columns.BADGE_DESCRIPTION+ " TEXT," +
                Columns.BADGES_DISPLAY_ORDER+ " INTEGER DEFAULT 0," +
                Columns.BADGES_CREATED+ " INTEGER DEFAULT 0," +
                Columns.BADGE_IMAGE_URL+ " TEXT," +
                Columns.BADGE_DISABLED_IMAGE_URL+ " TEXT," +
             "UNIQUE (" + Columns.BADGE_ID + ") ON CONFLICT REPLACE"+
                ")");
	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+BaseTable.Tables.BADGES);
	}

}

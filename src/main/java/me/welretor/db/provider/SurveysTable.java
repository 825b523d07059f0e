/*
 * Defines the surveys table and the URIs for all surveys, global surveys, surveys by id, and
 * surveys tied to an item action. Each row is unique by survey_id, the column that
 * survey_questions and survey_reference reference. An insert with an existing survey_id replaces
 * the row.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class SurveysTable extends BaseTable{
	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("surveys").build();
	public static final Uri contentUri10 = contentUri;
	/**
	 * Sits under contentUri as the extra path segment "global".
	 */
	public static final Uri globalContentUri = contentUri.buildUpon().appendPath("global").build(); 
	public static final String mimeTypeDir = resources.getString(R.string.provider_surveys_mimeType_dir);
	public static final String mimeTypeItem = resources.getString(R.string.provider_surveys_mimeType_item);

	public static Uri itemUri(String action) {
		return contentUri.buildUpon().appendPath("item").appendPath(action).build();
	}

	/**
	 * ("scan", "booth") gives .../surveys/item/scan/ids/booth.
	 */
	public static Uri itemIdsUri(String action, String type) {
		return contentUri.buildUpon().appendPath("item").appendPath(action).appendPath("ids").appendPath(type).build();
	}

	public static Uri byIdUri(String id) {
		return contentUri.buildUpon().appendPath(id).build();
	}

	public static void create(SQLiteDatabase db) {
        // is_global and updated default to 0. When _id is not supplied, replacing a row on a
        // survey_id conflict gives it a new _id.
        db.execSQL("CREATE TABLE " + BaseTable.Tables.SURVEYS + " ( " +
    		      _ID                             			+ " INTEGER PRIMARY KEY AUTOINCREMENT," +
    		      Columns.SURVEY_ID             	 			+ " TEXT NOT NULL, " +
    		      Columns.IS_GLOBAL	 						+ " INTEGER DEFAULT 0, " +
    		      Columns.ITEM_ID         								+ " TEXT, " +
    		      Columns.APPLICATION_ID                         + " INTEGER, " +
                  Columns.UPDATED                               + " INTEGER DEFAULT 0, " +
                  Columns.NAME										+ " TEXT, " +
                  Columns.DESCRIPTION								+ " TEXT, " +
                  "UNIQUE (" + Columns.SURVEY_ID + ") ON CONFLICT REPLACE" +
                ")");

	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+BaseTable.Tables.SURVEYS);
	}

}

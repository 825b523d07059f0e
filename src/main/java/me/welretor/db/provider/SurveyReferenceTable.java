/*
 * Defines the survey_reference table, which records complete and started values for each pair of
 * survey and item, along with its URI and MIME types. A row with the same survey_id and item_id
 * replaces the earlier one.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class SurveyReferenceTable extends BaseTable{
	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("survey_reference").build();
	public static final Uri CONTENT_URI = contentUri;
	public static final String mimeTypeDir = resources.getString(R.string.provider_survey_reference_mimeType_dir);
	/**
	 * The item MIME type is read from the survey_questions item string resource.
	 */
	public static final String mimeTypeItem = resources.getString(R.string.provider_survey_questions_mimeType_item);

	public static void create(SQLiteDatabase db) {
        // complete and started are plain INTEGER columns with no default, so a row inserted
        // without them holds NULL there rather than 0.
        db.execSQL("CREATE TABLE " + Tables.SURVEY_REFERENCE + " (" +
                _ID   + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Columns.ITEM_MAPPING_ID+ " TEXT, " +
                Columns.ITEM_ID+ " TEXT, " +
                Columns.COMPLETE+ " INTEGER, " +
                Columns.STARTED+ " INTEGER, " +
                Columns.SURVEY_ID                     		+ " TEXT  REFERENCES " +BaseTable.Tables.SURVEYS + "(" + Columns.SURVEY_ID + "), " +
                " UNIQUE (" + Columns.SURVEY_ID + ", " + Columns.ITEM_ID + ") ON CONFLICT REPLACE" +
                ")");

	}
	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+Tables.SURVEY_REFERENCE);
	}

}

/*
 * Defines the survey_questions table, its MIME types, and URIs for the questions of one survey and
 * for an update-completed-surveys action. Each question row points to a survey through survey_id.
 * Rows are unique by question_id, so saving a question again replaces its row.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class SurveyQuestionsTable extends BaseTable{
	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("survey_questions").build();
	public static final String mimeTypeDir = resources.getString(R.string.provider_survey_questions_mimeType_dir);
	public static final String mimeTypeItem = resources.getString(R.string.provider_survey_questions_mimeType_item);

	/**
	 * For survey id "s1" this gives .../survey_questions/survey/s1.
	 */
	public static Uri surveyUri(String surveyId) {
		return contentUri.buildUpon().appendPath("survey").appendPath(surveyId).build();
	}
	
	/**
	 * Both values are passed as query parameters. ("1,2", "9") gives
	 * .../survey_questions/update_completed_surveys?QuestionIds=1%2C2&ItemId=9. The question ids
	 * arrive as one string, for example a comma-joined list.
	 */
	public static Uri updateCompletedSurveysUri(String questionIds, String itemId) {
		return contentUri.buildUpon().appendPath("update_completed_surveys")
										.appendQueryParameter("QuestionIds", questionIds)
                                        .appendQueryParameter("ItemId", itemId)
										.build();
	}

	public static void create(SQLiteDatabase db) {
        // question_id must be present. survey_id is TEXT, matching surveys.survey_id. type is an
        // INTEGER here, unlike the TEXT type column of the activity tables. points defaults to 0.
        db.execSQL("CREATE TABLE " + BaseTable.Tables.SURVEY_QUESTIONS + " ( " +
    		      _ID                             			+ " INTEGER PRIMARY KEY AUTOINCREMENT," +
    		      Columns.UPDATED								+ " INTEGER DEFAULT 0, " +
                  Columns.DESCRIPTION 							+ " TEXT, " +
                  Columns.NAME				 					+ " TEXT, " +
                  Columns.QUESTION_ID							+ " INTEGER NOT NULL, " +
                  Columns.SURVEY_ID                     		+ " TEXT  REFERENCES " +BaseTable.Tables.SURVEYS + "(" + Columns.SURVEY_ID + "), " +
                  Columns.TYPE		                         	+ " INTEGER, " +
                  Columns.OPTIONS								+ " TEXT, " +
                  Columns.MIN_SELECTIONS                      	+ " INTEGER, " +
                  Columns.SURVEY_DISPLAY_ORDER					+ " INTEGER, " +
                  Columns.MAX_SELECTIONS                      	+ " INTEGER, " +
                  Columns.POINTS	                          	+ " INTEGER DEFAULT 0, " +
                  "UNIQUE (" + Columns.QUESTION_ID + ") ON CONFLICT REPLACE"+
                ")");
	}

	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+BaseTable.Tables.SURVEY_QUESTIONS);
	}

}

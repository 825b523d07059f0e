/*
 * Defines the survey_list_mapping table, which links survey ids to list ids, along with its
 * content URI and MIME strings. createTable and dropTable each run a single statement.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class SurveyListMappingTable extends BaseTable {

	   public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("survey_list_mapping").build();
	   public static final String mimeTypeDir = resources.getString(R.string.provider_survey_list_mapping_mimeType_dir);
	   public static final String mimeTypeItem = resources.getString(R.string.provider_survey_list_mapping_mimeType_item);
 

	  public static void createTable(SQLiteDatabase db)
	  {
	    createSurveyListMappingTable(db);
	  }

	  public static void dropTable(SQLiteDatabase db)
	  {
	    dropSurveyListMappingTable(db);
	  }

	  private static void createSurveyListMappingTable(SQLiteDatabase db)
	  {
	    // SQLite checks the surveys reference only when foreign key enforcement is turned on for
	    // the connection. Each (survey_id, list_id) pair is stored once, and storing it again
	    // replaces the row.
	    db.execSQL("CREATE TABLE survey_list_mapping ("+
	    			"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
	    			"list_mapping_id TEXT, "+
	    			"list_id TEXT, "+
	    			"survey_id TEXT "+
	    			" REFERENCES surveys"+
	                "(survey_id)"+
	    			",  UNIQUE (survey_id, list_id) ON CONFLICT REPLACE)");
	  }


	    private static void dropSurveyListMappingTable(SQLiteDatabase db) {
	        db.execSQL("DROP TABLE IF EXISTS survey_list_mapping");
	    }

}

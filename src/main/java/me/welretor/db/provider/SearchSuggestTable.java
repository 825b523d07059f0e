/*
 * Creates and drops the search_suggest table, which stores one non-null text per row under the
 * column name that the platform's SearchManager reads as a suggestion's first text line.
 */
package me.welretor.db.provider;

import android.app.SearchManager;

import net.sqlcipher.database.SQLiteDatabase;

public class SearchSuggestTable extends BaseTable{


	  public static void createTable(SQLiteDatabase db)
	  {
	    createSearchSuggestTable(db);
	  }

	  public static void dropTable(SQLiteDatabase db)
	  {
	    dropSearchSuggestTable(db);
	  }


	  private static void createSearchSuggestTable(SQLiteDatabase db)
	  {
	    db.execSQL("CREATE TABLE search_suggest (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+SearchManager.SUGGEST_COLUMN_TEXT_1+" TEXT NOT NULL)");
	  }

	  private static void dropSearchSuggestTable(SQLiteDatabase db) {
	        db.execSQL("DROP TABLE IF EXISTS search_suggest");
	    }

}

/*
 * Defines the poll table, its content URIs and raw SQL builders for fetching polls. The builders
 * splice the caller's projection in as column text and return a select with one ? placeholder,
 * which the caller binds; the unassigned query has no placeholder. The two list queries put
 * running polls first, then upcoming ones, then ended ones, by comparing stored start and end
 * values with the current time in milliseconds.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class PollTable extends BaseTable{

	 public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("poll").build();
	 public static final Uri globalUri = contentUri.buildUpon().appendPath("global").build();
	 public static final String mimeTypeDir = resources.getString(R.string.provider_poll_mimeType_dir);
	 public static final String mimeTypeItem = resources.getString(R.string.provider_poll_mimeType_item);

	 public static Uri getItemUri(String itemId)
     {
         return contentUri.buildUpon().appendPath("item").appendPath(itemId).build();
     }
	 
	   public static Uri getUriForId(String id) {
		   return contentUri.buildUpon().appendPath(id).build();
	   }
	  public static void createTable(SQLiteDatabase db)
	  {
	    createPollTable(db);
	  }

	  public static void dropTable(SQLiteDatabase db)
	  {
	    dropPollTable(db);
	  }


	  private static void createPollTable(SQLiteDatabase db)
	  {
	    // Fails if the poll table already exists. A repeated poll_id replaces the previous row.
	    // item_id may be NULL, and buildUnassignedPollsQuery selects exactly those rows.
	    db.execSQL("CREATE TABLE poll (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
	                "poll_id TEXT NOT NULL,"+
	    			"poll_name  TEXT, "+
	                "poll_user_response TEXT ,"+
	                "item_id TEXT ,"+
	    			"poll_start_date INTEGER DEFAULT 0, "+
	    			"poll_end_date INTEGER DEFAULT 0, "+
	    			"poll_response_count INTEGER DEFAULT 0, "+
	    			"poll_points INTEGER, "+
	    			"poll_options TEXT ,"+
	    			"poll_response_options TEXT ,"+
	    			  "UNIQUE (poll_id) ON CONFLICT REPLACE)");
	  }

	  private static void dropPollTable(SQLiteDatabase db) {
	        db.execSQL("DROP TABLE IF EXISTS poll");
	    }

	    /**
	     * For projection "poll_name" this returns: select distinct poll_name from poll where
	     * poll.poll_id =  ?  limit 1. The caller binds the poll id as the single argument.
	     */
	    public static String buildPollByIdQuery(String projection) {
	        StringBuilder stringBuilder = new StringBuilder();
	        stringBuilder.append("select distinct ");
	        stringBuilder.append( projection);
	        stringBuilder.append( " from poll");
	        stringBuilder.append( " where ");
	        stringBuilder.append(" poll.poll_id = ");
	        stringBuilder.append(" ? ");
	        stringBuilder.append(" limit 1");
	        return stringBuilder.toString();
	   }
	    public static String buildItemPollsQuery(String projection) {
	        StringBuilder stringBuilder = new StringBuilder();
	        stringBuilder.append("select distinct ");
	        stringBuilder.append( projection);
	        stringBuilder.append( " from poll");
	        stringBuilder.append( " where ");
	        stringBuilder.append(" poll.item_id = ");
	        stringBuilder.append(" ? ");
			// Builds the current time in milliseconds as text. strftime('%s') gives whole seconds,
			// and substr of '%f' (SS.SSS) from position 4 gives the milliseconds, so seconds 1000
			// and '07.123' yield 1000123. Ended polls rank 3, not-yet-started polls rank 2 and
			// running polls rank 1, so ascending order lists running polls first.
			stringBuilder.append( "order by CASE WHEN poll_end_date < strftime('%s','now') || substr(strftime('%f','now'),4) THEN 3 WHEN poll_start_date > strftime('%s','now') || substr(strftime('%f','now'),4) THEN 2 ELSE 1 END");
	        stringBuilder.append(",");
	        stringBuilder.append(" poll_start_date ASC");
	        stringBuilder.append(",");
	        // Names are ordered case-insensitively first; the plain DESC term then breaks ties
	        // between names that differ only in case.
	        stringBuilder.append(" poll_name COLLATE NOCASE");
	        stringBuilder.append(",");
	        stringBuilder.append(" poll_name DESC");

	        return stringBuilder.toString();
	    }
		public static String buildUnassignedPollsQuery(String projection) {

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("select distinct ");
			stringBuilder.append( projection);
			stringBuilder.append( " from poll");
			stringBuilder.append( " where ");
			// Uses IS NULL because = NULL never matches in SQL. No argument is bound for this
			// query.
			stringBuilder.append(" poll.item_id is ");
			stringBuilder.append(" null ");
			stringBuilder.append( "order by CASE WHEN poll_end_date < strftime('%s','now') || substr(strftime('%f','now'),4) THEN 3 WHEN poll_start_date > strftime('%s','now') || substr(strftime('%f','now'),4) THEN 2 ELSE 1 END");
			stringBuilder.append(",");
			stringBuilder.append(" poll_start_date ASC");
			stringBuilder.append(",");
			stringBuilder.append(" poll_name COLLATE NOCASE");
			stringBuilder.append(",");
			stringBuilder.append(" poll_name DESC");

			return stringBuilder.toString();
		}
}

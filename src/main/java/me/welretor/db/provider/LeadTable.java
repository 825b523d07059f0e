/*
 * Declares the lead table's schema and the content URIs that address it under the shared base URI.
 * createTable and dropTable hand the database to private helpers that each run one DDL statement;
 * the URI helpers only append path segments and run no queries. The MIME type strings are read
 * once from string resources, through the inherited resources object, when the class is first
 * initialised.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class LeadTable extends BaseTable{

	 public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("lead").build();
	 public static final Uri CONTENT_URI = contentUri;
	 public static final String mimeTypeDir = resources.getString(R.string.provider_leads_mimeType_dir);
	 public static final String mimeTypeItem = resources.getString(R.string.provider_leads_mimeType_item);

	public static Uri getUriForId(String id)
	  {
	    return contentUri.buildUpon().appendPath(id).build();
	  }
	/**
	 * Addresses a lead by its temporary id as lead/temp/<tempId>. appendPath encodes the value, so
	 * an id containing a slash stays a single segment.
	 */
	public static Uri getTempUri(String tempId)
	  {
	    return contentUri.buildUpon().appendPath("temp").appendPath(tempId).build();
	  }
	
	public static Uri getAllUnsyncedUri()
	{
	    return contentUri.buildUpon().appendPath("all_expect_unsynced").build();
	}

	  public static void createTable(SQLiteDatabase db)
	  {
	    createLeadTable(db);
	  }

	  public static void dropTable(SQLiteDatabase db)
	  {
	    dropLeadTable(db);
	  }


	  private static void createLeadTable(SQLiteDatabase db)
	  {
	    // IF NOT EXISTS lets this run on a database that already has the table without raising an
	    // error. The REPLACE rule deletes any existing row with the same lead_id before inserting,
	    // so the new row gets a fresh _id. Rows whose lead_id is NULL never conflict with each
	    // other.
	    db.execSQL("CREATE TABLE IF NOT EXISTS lead ("+
	    			"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
	    			"lead_id TEXT , "+
	    			"lead_first_name TEXT, "+
	    			"lead_last_name TEXT, " +
	    			"lead_user_id TEXT, "+
    			    "lead_scanned_data TEXT, "+
	    			"lead_notes TEXT, "+
	    			"lead_email TEXT, "+
	    			"lead_title TEXT, "+
	    			"lead_company TEXT, "+
	    			"lead_image_url TEXT, "+
	    			"lead_updated INTEGER DEFAULT 0, "+
	    			"lead_synced INTEGER DEFAULT 1, "+
	    			"lead_is_syncing INTEGER DEFAULT 0, "+
	    			"lead_identifer TEXT  , "+
	    			"lead_scanned_at INTEGER DEFAULT 0 , "+
	    			"lead_try_next_time INTEGER DEFAULT 0, "+
	    			"lead_scan_type INTEGER , "+
	    			"lead_source INTEGER , "+
	    			"lead_temp_id TEXT , "+
	    			"lead_qualification INTEGER , "+
	    			"lead_sync_retries INTEGER , "+
	    			"lead_capturer_id INTEGER DEFAULT 0 , "+
	    			" UNIQUE (lead_id) ON CONFLICT REPLACE)");
	  }

	  private static void dropLeadTable(SQLiteDatabase db) {
	      db.execSQL("DROP TABLE IF EXISTS lead");
	  }

}

/*
 * Defines the showups table and its content URIs, with create and drop methods that each run one
 * statement. getItemUri addresses rows by session id as showup/item/<sessionId>.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class ShowupTable  extends BaseTable{

	 public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("showup").build();
	 public static final Uri CONTENT_URI = contentUri;
	 public static final String mimeTypeDir = resources.getString(R.string.provider_showup_mimeType_dir);
	 public static final String mimeTypeItem = resources.getString(R.string.provider_showup_mimeType_item);

	 public static Uri getItemUri(String sessionId)
     {
         return contentUri.buildUpon().appendPath("item").appendPath(sessionId).build();
     }
	  public static void createTable(SQLiteDatabase db)
	  {
	    createShowupTable(db);
	  }

	  public static void dropTable(SQLiteDatabase db)
	  {
	    dropShowupTable(db);
	  }


	  private static void createShowupTable(SQLiteDatabase db)
	  {
	    // Each user appears once per session. The pair (user_id, session_id) is unique with
	    // REPLACE, so recording the same user for the same session again overwrites the name and
	    // image fields.
	    db.execSQL("CREATE TABLE showups ("+
	    			"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
	    			"session_id TEXT NOT NULL, "+
	    			"user_id TEXT NOT NULL, "+
	    			"user_first_name TEXT, "+
	    			"user_last_name TEXT, " +
	    			"user_image_url TEXT, "+
	    			"UNIQUE (user_id , session_id) ON CONFLICT REPLACE)");
	  }

	  private static void dropShowupTable(SQLiteDatabase db) {
	        db.execSQL("DROP TABLE IF EXISTS showups");
	    }

}

/*
 * Defines the photo_feed table and its content URIs, with create and drop methods that each run a
 * single statement. Rows are upserted by activity_id, and getUriForId addresses one entry by
 * appending its id to photo_feed.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class PhotoFeedTable extends BaseTable{

	 public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("photo_feed").build();
	 public static final Uri CONTENT_URI = contentUri;
	 public static final String mimeTypeDir = resources.getString(R.string.provider_photo_feed_mimeType_dir);
	 public static final String mimeTypeItem = resources.getString(R.string.provider_photo_feed_mimeType_item);

	  public static void createTable(SQLiteDatabase db)
	  {
	    createPhotoFeedTable(db);
	  }

	  public static void dropTable(SQLiteDatabase db)
	  {
	    dropPhotoFeedTable(db);
	  }


	  private static void createPhotoFeedTable(SQLiteDatabase db)
	  {
	    // activity_id is NOT NULL and unique with REPLACE, so storing the same activity again
	    // overwrites its image and counts. The counters default to 0 when omitted.
	    db.execSQL("CREATE TABLE photo_feed ("+
	    			"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
	    			"activity_id TEXT NOT NULL, "+
	    			"created INTEGER DEFAULT 0, "+
	    			"numberOfComments INTEGER DEFAULT 0, "+
	    			"image TEXT, "+
	    		    "numberOfLikes INTEGER DEFAULT 0, "+
	    			"UNIQUE (activity_id) ON CONFLICT REPLACE)");
	  }

	  private static void dropPhotoFeedTable(SQLiteDatabase db) {
	      db.execSQL("DROP TABLE IF EXISTS photo_feed");
	  }
	  
	  public static Uri getUriForId(String id)
	  {
	    return contentUri.buildUpon().appendPath(id).build();
	  }
}

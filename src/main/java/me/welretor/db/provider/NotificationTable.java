/*
 * Defines the notifications table and the content URIs for notification rows and for their count.
 * The create and drop methods each run one statement against the given database. Each URI is fixed
 * when the class is initialised and is exposed under two names.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class NotificationTable extends BaseTable{

	 public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("notification").build();
	 /**
	  * Appends count to the notification URI; CONTENT_URI_COUNT refers to the same object.
	  */
	 public static final Uri countUri = contentUri.buildUpon().appendPath("count").build();
	 public static final Uri CONTENT_URI = contentUri;
	 public static final Uri CONTENT_URI_COUNT = countUri;
	 public static final String mimeTypeDir = resources.getString(R.string.provider_notification_mimeType_dir);
	 public static final String mimeTypeItem = resources.getString(R.string.provider_notification_mimeType_item);

	  public static void createTable(SQLiteDatabase db)
	  {
	    createNotificationTable(db);
	  }

	  public static void dropTable(SQLiteDatabase db)
	  {
	    dropNotificationTable(db);
	  }


	  private static void createNotificationTable(SQLiteDatabase db)
	  {
		  // The table is named notifications, while the URI path segment is notification. A
		  // duplicate notification_id replaces the earlier row. The statement fails if the table
		  // already exists.
		  db.execSQL("CREATE TABLE notifications ("+
                  "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                  "notification_id TEXT, "+
                  "notification_title TEXT, "+
                  "notification_description TEXT, "+
                  "notification_type INTEGER, "+
                  "notification_source_id TEXT, "+
                  "notification_target_id TEXT, "+
                  "notification_updated INTEGER DEFAULT 0 , "+
                  "notification_is_hidden INTEGER, "+
                  "notification_route TEXT, "+
                  "notification_post_image_url TEXT, "+
                  "notification_description_metadata_tags TEXT, "+
                  "UNIQUE (notification_id) ON CONFLICT REPLACE)");

	  }

	  private static void dropNotificationTable(SQLiteDatabase db) {
	      db.execSQL("DROP TABLE IF EXISTS notifications");
	  }

}

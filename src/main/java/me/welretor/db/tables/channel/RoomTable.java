/*
 * Defines the room table and the content URIs for rooms by id, rooms by type, unread topic counts
 * and count updates. createTable and dropTable each run one statement, and the URI helpers only
 * append path segments. CONTENT_URI and contentUri4 are aliases of contentUri.
 */
package me.welretor.db.tables.channel;

import android.net.Uri;

import me.welretor.db.provider.BaseTable;
import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class RoomTable extends BaseTable{

	 public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("room").build();
	 public static final Uri CONTENT_URI = contentUri;
	 public static final Uri contentUri4 = contentUri;
	 public static final String mimeTypeDir = resources.getString(R.string.provider_room_mimeType_dir);

	 public static  Uri getRoomUri(String roomId)
	 {
	        return contentUri.buildUpon().appendPath(roomId).build();
	 }
	 /**
	  * Uses the same unread-topic path as getTopicUnreadUri, narrowed to one room by
	  * room_id/<roomId>.
	  */
	 public static  Uri getTopicUnreadByRoomUri(String roomId)
	 {
	     return contentUri.buildUpon().appendPath("topic_channel_unread_message").appendPath("room_id").appendPath(roomId).build();
	 }

	 public static  Uri getTopicUnreadUri()
	 {
	     return contentUri.buildUpon().appendPath("topic_channel_unread_message").build();
	 }

    /**
     * Puts the new count in the path: room "7" and count 3 give
     * room/update_count/room_id/7/count/3.
     */
    public static Uri getUpdateCountUri(String roomId, int count)
    {
        return contentUri.buildUpon().appendPath("update_count").appendPath("room_id").
                appendPath(roomId).appendPath("count").appendPath(""+count).build();
    }
	 public static Uri getByTypeUri(String type){
	        return contentUri.buildUpon().appendPath("type").appendPath(type).build();
	 }

	  public static void createTable(SQLiteDatabase db)
	  {
	    createChannelRoomsTable(db);
	  }

	  public static void dropTable(SQLiteDatabase db)
	  {
	    dropChannelRoomsTable(db);
	  }

	  private static void createChannelRoomsTable(SQLiteDatabase db)
	  {
	    // Fails if the room table already exists. room_id is unique with REPLACE, so storing a
	    // room_id again overwrites the previous row. is_member defaults to 0.
	    db.execSQL("CREATE TABLE room ( "
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        +"room_id INTEGER NOT NULL, "
	    		        +"type TEXT NOT NULL, "
                        +"title TEXT, "
	    		        +"image TEXT, "
                        +"description TEXT, "
	    		        +"member_count INTEGER, "
                        +"is_member INTEGER DEFAULT 0, "
	    		        +"sort_order INTEGER, "
                        +"sample_members TEXT, "
	    		        +"created INTEGER, "
                        +"count INTEGER, "
                        +"last_message TEXT, "
                        +"UNIQUE (room_id) ON CONFLICT REPLACE)" );
	  }

	  private static void dropChannelRoomsTable(SQLiteDatabase db) {
	      db.execSQL("DROP TABLE IF EXISTS room");
	  }

}

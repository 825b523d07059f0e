/*
 * Defines the message table for chat rooms, its user index and the content URIs used to read
 * messages by room, by index, by range or as the latest entry. Each message is addressed by
 * room_id plus message_index, and that pair is unique. room_id references the room table with
 * cascading delete and update. createTable runs the table statement before the index statement
 * that depends on it.
 */
package me.welretor.db.tables.channel;

import android.net.Uri;

import me.welretor.db.provider.BaseTable;
import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageTable extends BaseTable{

	 public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("message").build();
	 public static final Uri CONTENT_URI = contentUri;
	 public static final Uri contentUri3 = contentUri;
    public static final Uri channelUri = BaseTable.contentUri.buildUpon().appendPath("message").appendPath("channel").build();
    public static final Uri searchUri = BaseTable.contentUri.buildUpon().appendPath("message").appendPath("search").build();
     public static final String mimeTypeDir = resources.getString(R.string.provider_chat_message_mimeType_dir);

    /**
     * msgIndex becomes a decimal path segment, so room "5" and index 12 give
     * message/room_id/5/message_index/12.
     */
    public static Uri getMessageIndexUri(String roomId, int msgIndex) {
        return contentUri.buildUpon().appendPath("room_id").appendPath(roomId).appendPath("message_index").appendPath(""+msgIndex).build();
    }
    public static  Uri getRoomMessagesUri(String roomId)
    {
        return contentUri.buildUpon().appendPath("room_id").appendPath(roomId).build();
    }

    public static  Uri getLatestUri(String roomId, String blockedUserIdsString)
    {
        Uri.Builder buildUri = contentUri.buildUpon().
                appendPath("latest").appendPath("room_id").appendPath(roomId);
        // The passed string is sent as the block_time query parameter, not as a path segment.
        buildUri.appendQueryParameter("block_time", blockedUserIdsString);
        return buildUri.build();

    }
    /**
     * Type 0 selects the message/search prefix and any other value selects message/channel, the
     * same prefixes as searchUri and channelUri. An endIndex of -1 leaves endIndex out: room "42",
     * begin 10, end -1 and type 1 give message/channel?roomId=42&beginIndex=10.
     */
    public static Uri getMessagesRangeUri(String roomId, int beginIndex, int endIndex, int type){
        Uri.Builder buildUri = null;
        if(type==0){
            buildUri =contentUri.buildUpon().appendPath("search");
        }else{
            buildUri = contentUri.buildUpon().appendPath("channel");
        }

        buildUri.appendQueryParameter("roomId", roomId);
        buildUri.appendQueryParameter("beginIndex",""+beginIndex);
        if(endIndex!=-1){
            buildUri.appendQueryParameter("endIndex",""+endIndex);
        }
        return buildUri.build();
    }

	  public static void createTable(SQLiteDatabase db)
	  {
	    createChannelMessageTable(db);
        createUserIdIndex(db);
	  }

	  public static void dropTable(SQLiteDatabase db)
	  {
	    dropChannelMessageTable(db);
	  }

      private static void createChannelMessageTable(SQLiteDatabase db)
	  {
          // Fails if the message table already exists. Writing the same message_index in a room
          // again replaces the old row. status defaults to 0.
          db.execSQL("CREATE TABLE message ( " +
                  "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                  "room_id INTEGER NOT NULL"+
                  " REFERENCES room"
                  +" (room_id)"+
                  " ON DELETE CASCADE ON UPDATE CASCADE "+
                  ", " +
                  "type TEXT NOT NULL, "+
		    		"message_index INTEGER NOT NULL, "+
		    		"created INTEGER, "+
                  "user_id TEXT NOT NULL, "+
		    		"status INTEGER DEFAULT 0, "+
		    		"data TEXT, "+
		    		" UNIQUE (room_id, message_index) ON CONFLICT REPLACE)");

	  }

	  private static void dropChannelMessageTable(SQLiteDatabase db) {
	      db.execSQL("DROP TABLE IF EXISTS message");
	  }

    private static void createUserIdIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX " +
                " message_user_id" +
                " ON message( user_id,room_id )");
    }

    public static String getColumnSpec() {

        // Returns the literal text ("INFO","TEXT").
        return "(\"" + "INFO" + "\"," + "\"" + "TEXT" + "\")";
    }

}

/*
 * Defines the beacon_messages table, its URIs and MIME types, and a batch write that caches
 * messages while keeping each one's has_seen flag. cacheMessages runs one INSERT OR REPLACE per
 * ContentValues inside a single transaction. The table replaces rows on a beacon_message_id
 * conflict, so the statement reads the old has_seen through a subquery that is evaluated before
 * the old row is removed. A failure anywhere rolls back the whole batch and is only logged.
 */
package me.welretor.db.provider;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class BeaconMessagesTable extends BaseTable{
	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("beacon_messages").build();
	public static final Uri contentUri16 = contentUri;
	public static final String mimeTypeDir = resources.getString(R.string.provider_beacon_messages_mimeType_dir);
	public static final String mimeTypeItem = resources.getString(R.string.provider_beacon_messages_mimeType_item);

	public static Uri byIdUri(String id) {
		return contentUri.buildUpon().appendPath(id).build();
	}
	
	public static Uri beaconIdUri(){
		return contentUri.buildUpon().appendPath("beacon_id").build();
	}
	
	public static Uri updateBeaconsUri() {
		return contentUri.buildUpon()
				.appendPath("update_beacons")
				.build();
	}
	
	/**
	 * Builds query parameters, not path segments. (3, 7, "u") gives
	 * .../beacon_messages?beaconMessageUUId=u&beaconMessageMajorId=3&beaconMessageMinorId=7. A
	 * null uuid becomes the text "null" through the string concatenation.
	 */
	public static Uri beaconParamsUri(int majorId, int minorId, String uuid) {
        Uri.Builder builder = contentUri.buildUpon();
        builder.appendQueryParameter("beaconMessageUUId", "" + uuid);
        builder.appendQueryParameter("beaconMessageMajorId", "" + majorId);
        builder.appendQueryParameter("beaconMessageMinorId", "" + minorId);
        return builder.build();
	}
	
	/**
	 * beacon_message_id is a nullable INTEGER. Under UNIQUE, SQLite treats NULLs as distinct, so
	 * messages without an id never replace each other.
	 */
	public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + BaseTable.Tables.BEACON_MESSAGES + " ( " +
                _ID                             + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.BEACON_MESSAGE_ID     + " INTEGER, " +
                Columns.BEACON_ID             + " TEXT NOT NULL, " +
                Columns.MAJOR_ID             + " INTEGER, " +
                Columns.MINOR_ID              + " INTEGER, " +
                Columns.BEACON_MESSAGE_TYPE          + " INTEGER, " +
                Columns.SECONDS_TO_TRIGGER             + " INTEGER, " +
                Columns.NAME                    + " TEXT, " +
                Columns.TITLE                    + " TEXT, " +
                Columns.BODY                     + " TEXT, " +
                Columns.START_TIME                 + " TEXT," +
                Columns.END_TIME                  + " TEXT,"+
                Columns.ACTION_BUTTON_TEXT     + " TEXT, " +
                Columns.ACTION_BUTTON_LINK   + " TEXT, " +
                Columns.HAS_SEEN                  + " INTEGER DEFAULT 0, " +
             "UNIQUE (" + Columns.BEACON_MESSAGE_ID + ") ON CONFLICT REPLACE" +
                ")");
	}
	
	public static void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+BaseTable.Tables.BEACON_MESSAGES);
	}

    public static void cacheMessages(SQLiteDatabase db, List<ContentValues> messageContentValuesList) {
        //This SQL keeps the has_seen value of a message that already exists with the same ID in the database.
        //If the record does not exist yet, has_seen falls back to 0 (false).
        String hasSeenSqlToCheck = String.format("COALESCE((SELECT %s FROM %s WHERE %s = ?), ?)", Columns.HAS_SEEN, BaseTable.Tables.BEACON_MESSAGES, Columns.BEACON_MESSAGE_ID);
        // Holds the bind values for one message at a time. It is cleared after each statement so
        // values never carry over to the next message.
        ArrayList<String> parameters = new ArrayList<String>();

        try {
            // Both builders are reused across messages and emptied at the top of each iteration.
            StringBuilder columnBuilder = new StringBuilder();
            StringBuilder questionMarkBuilder = new StringBuilder();
            // One transaction wraps all messages, so they are written together or not at all.
            db.beginTransaction();
            for (ContentValues message : messageContentValuesList) {
                columnBuilder.delete(0, columnBuilder.length());
                questionMarkBuilder.delete(0, questionMarkBuilder.length());
                String messageId = null;
                String hasSeenValue = null;
                // Columns and values are appended in the same key order, which keeps each column
                // aligned with its ? placeholder.
                Iterator<String> iterator = message.keySet().iterator();
                while (iterator.hasNext()) {
                    String columnName = iterator.next();
                    //The HAS_SEEN column is filled by the above SQL instead, so an existing true value is not overwritten with a new false one.
                    if (columnName.equals(Columns.HAS_SEEN)) {
                        continue;
                    }
                    Object columnValue = message.get(columnName);
                    // Each message must contain BEACON_MESSAGE_ID. Its value is bound twice: once
                    // as a column value, and once, after the loop, as the subquery's id.
                    if (columnName.equals(Columns.BEACON_MESSAGE_ID)) {
                        messageId = columnValue.toString();
                        // hasSeenSqlToCheck has no format specifiers, so this yields the subquery
                        // text unchanged. The id reaches the subquery only through the parameter
                        // added after the loop.
                        hasSeenValue = String.format(hasSeenSqlToCheck, columnValue);
                    }
                    columnBuilder.append(columnName);
                    columnBuilder.append(", ");
                    questionMarkBuilder.append("?");
                    questionMarkBuilder.append(", ");
                    // A null column value is bound as SQL NULL.
                    parameters.add(columnValue == null ? null : columnValue.toString());
                }
                // For a message with keys beacon_message_id and title, this builds INSERT OR
                // REPLACE INTO beacon_messages (beacon_message_id, title,  has_seen) VALUES (?, ?,
                // COALESCE((SELECT has_seen FROM beacon_messages WHERE beacon_message_id = ?),
                // ?)). The trailing ", " left in each builder is what separates the last column
                // from has_seen.
                String insertOrReplaceRecordSql = String.format("INSERT OR REPLACE INTO %s (%s %s) VALUES (%s %s) ", BaseTable.Tables.BEACON_MESSAGES, columnBuilder.toString(), Columns.HAS_SEEN, questionMarkBuilder.toString(), hasSeenValue);
                // Fills the subquery's id placeholder, which comes after all the column
                // placeholders.
                parameters.add(messageId);
                // Fills the COALESCE fallback, so a message that is not yet stored gets has_seen
                // 0.
                parameters.add(Integer.toString(0));
                // The VALUES, including the subquery, are evaluated before the conflict removes
                // the old row, which is what lets the previous has_seen survive.
                db.execSQL(insertOrReplaceRecordSql, parameters.toArray(new String[parameters.size()]));
                parameters.clear();
            }
            // Reached only if every message was written. Without this call, endTransaction rolls
            // back.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // The failure is swallowed here. The caller gets no exception, and because the
            // transaction was not marked successful, none of the batch is kept.
            Logger.logError("Exception while caching beacon messages");
        } finally {
            try {
                // Commits or rolls back, depending on whether setTransactionSuccessful ran.
                db.endTransaction();
            } catch (RuntimeException e) {
                //Errors while ending the transaction are only logged
                Logger.logError("Exception while ending transaction for caching beacon messages");
            }
        }
    }
}

/*
 * Builds message cache writes and serves raw SQL reads of the message table. The two update
 * helpers return one-operation lists that the caller must apply. syncAll applies the batch from
 * CacheOperationBuilder and then notifies the message, room, channel and search uris. The
 * protected queries read room id, index and time bounds from the incoming uri and bind them as
 * arguments against the given SQLCipher database.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.db.tables.channel.RoomTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BaseModel;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class MessageDao extends BaseDao{
	
	/**
	 * Returns one update that moves the message at updateIndex in roomId to newIndex. Nothing is
	 * written here, and the room notification is sent when the list is built, before the caller
	 * applies it.
	 */
	public ArrayList<ContentProviderOperation> updateMessageIndex(String roomId, int updateIndex, int newIndex){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(MessageTable.getMessageIndexUri(roomId, updateIndex));
		builder.withSelection("message.room_id = ?  AND message.message_index = ?", new String[] {roomId,Integer.toString(updateIndex)});
		builder.withValue("message_index", newIndex);
		ops.add(builder.build());
		WelreTorApplication.getInstance().getContentResolver().notifyChange(RoomTable.contentUri, null);
		return ops;
	}
	
	/**
	 * Same shape as updateMessageIndex, but it sets the status column of the message at index and
	 * notifies the search and channel uris instead of the room uri.
	 */
	public ArrayList<ContentProviderOperation> updateMessageStatus(String roomId, int index, int status){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(MessageTable.getMessageIndexUri(roomId, index));
		builder.withSelection("message.room_id = ?  AND message.message_index = ?", new String[] {roomId,Integer.toString(index)});
		builder.withValue("status", status);
		ops.add(builder.build());
		ContentResolver resolver = WelreTorApplication.getInstance().getContentResolver();
		resolver.notifyChange(MessageTable.searchUri, null);
		resolver.notifyChange(MessageTable.channelUri, null);
		return ops;
	}
	@Override
	public void syncAll(Context context, List<? extends BaseModel> models,
			Object... arguments) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		CacheOperationBuilder builder = new CacheOperationBuilder();

		//Do in one batch
		resolver.applyBatch(context.getResources().getString(R.string.provider_authority), (ArrayList<ContentProviderOperation>) builder.messageOperations((List<Message2>) models));
		// The notifications follow applyBatch, so observers requery only after the whole batch is
		// written. If applyBatch throws, no notification is sent.
		resolver.notifyChange(MessageTable.contentUri, null);
		Uri.Builder b = MessageTable.contentUri.buildUpon().appendPath("search");
		resolver.notifyChange(RoomTable.contentUri, null);
		resolver.notifyChange(MessageTable.channelUri, null);
		resolver.notifyChange(b.build(), null);
	}
	
	
	
	/**
	 * A uri with fewer than three path segments makes the get(2) call throw
	 * IndexOutOfBoundsException. The query is distinct, so duplicate projected rows collapse.
	 */
	protected Cursor queryMessages(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		// path segment 2 holds the room id, the last segment the message index
		String rId = uri.getPathSegments().get(2);
		return db.query(true, "message", projection, "message.room_id = ?  AND message.message_index = ?", new String[] {rId,uri.getLastPathSegment()}, null, null,sortOrder,null);
	}
	
	/**
	 * Takes the room id from the last path segment and the cutoff from the block_time query
	 * parameter. Returns that room's messages created before the cutoff, grouped by room_id.
	 */
	protected Cursor queryMessagesBeforeBlock(Uri uri, String projection[], SQLiteDatabase db) {
		String rId = uri.getLastPathSegment();
		String blockTime = uri.getQueryParameter("block_time");

		Cursor c = db.query("message", 
				projection,
				"message.created < ?  AND message.room_id = ?", new String[] {blockTime, rId},
				"message.room_id", null, null, null);

		return c;
	}
	
	/**
	 * Mode 0 joins the messages with the blocked users only; any other mode also joins the user table.
	 */
	protected Cursor queryRoomMessages(Uri uri,String[] projection,String sortOrder, SQLiteDatabase db, int mode) {
		String rId = uri.getQueryParameter("roomId");
		String beginIndex = uri.getQueryParameter("beginIndex");
		String endIndex = uri.getQueryParameter("endIndex");
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		if(mode == 0){
			qb.setTables("message LEFT OUTER JOIN channel_blocked_user ON message.user_id = channel_blocked_user.user_id");
		} else{
			qb.setTables("message LEFT OUTER JOIN user ON message.user_id = user.user_id LEFT OUTER JOIN channel_blocked_user ON message.user_id = channel_blocked_user.user_id");
		}
		// Keeps messages at or after beginIndex whose sender has no blocked row, or was blocked
		// only after the message was created. Type must also be in the set from getColumnSpec.
		String where = "message.room_id = ? AND message.message_index >= ? AND (message.created< channel_blocked_user.block_time OR channel_blocked_user.block_time IS  NULL) AND type IN "+MessageTable.getColumnSpec();
		String args[] = new String[] {rId,beginIndex};
		// endIndex is optional. When it is blank the range has no upper bound. Otherwise the bound
		// is added and the arguments are rebuilt to match three placeholders; for example,
		// beginIndex 10 and endIndex 20 select indices 10 through 20.
		if(org.apache.commons.lang3.StringUtils.isNotBlank(endIndex)){
			where+=" AND message.message_index <= ?";
			args = new String[] {rId,beginIndex,endIndex};
		}
		qb.setDistinct(true);
		Cursor c= qb.query(db, projection, where, args, null, null, sortOrder,null);
		
		return c;
	}

	@Override
	public String getName() {
		return "Message";
	}


}

/*
 * Builds room update operations, caches room lists and runs raw SQL reads over the room,
 * room_user, message and session_channel tables. The update helpers return one-operation lists for
 * the caller to apply. syncAll applies CacheOperationBuilder's room batch and notifies the room
 * and room user uris. Each query that needs a key takes it from the last uri path segment and
 * binds it as an argument.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.room.Room;
import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.db.tables.channel.RoomTable;
import me.welretor.db.tables.channel.RoomUserTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BaseModel;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class RoomDao extends BaseDao{
	
	/**
	 * Sets member_count and is_member, stored as 1 or 0, for one room. The room uri is notified
	 * when the list is built, not when it is applied.
	 */
	public ArrayList<ContentProviderOperation> updateRoomState(String roomId, boolean isMember, int memberCount){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(RoomTable.getRoomUri(roomId));
		builder.withSelection("room.room_id = ? ", new String[] {roomId});
		ContentValues contentValues = new ContentValues();
		contentValues.put("member_count", memberCount);
		contentValues.put("is_member", isMember ? 1 : 0);
		builder.withValues(contentValues);
		ops.add(builder.build());
		WelreTorApplication.getInstance().getContentResolver().notifyChange(RoomTable.contentUri, null);
		return ops;
	}
	
	/**
	 * The count goes both into the update uri and into the count column of the matching room.
	 */
	public ArrayList<ContentProviderOperation> updateRoomCount(String roomId, int updateCount){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder updateBuilder = ContentProviderOperation.newUpdate(RoomTable.getUpdateCountUri(roomId,updateCount));
		updateBuilder.withSelection("room.room_id = ? ", new String[] {roomId});
		ContentValues contentValues = new ContentValues();
		contentValues.put("count", updateCount);
		updateBuilder.withValues(contentValues);
		ops.add(updateBuilder.build());
		WelreTorApplication.getInstance().getContentResolver().notifyChange(RoomTable.contentUri, null);
		return ops;
	}
	
	@Override
	public void syncAll(Context context, List<? extends BaseModel> models,
			Object... arguments) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        CacheOperationBuilder builder = new CacheOperationBuilder();
        
        //Perform
        resolver.applyBatch(context.getResources().getString(R.string.provider_authority), 
                            (ArrayList<ContentProviderOperation>) builder.roomOperations((List<Room>) models));
        //notify
        resolver.notifyChange(RoomTable.contentUri, null);
        // Both notifications follow the batch, so an exception from applyBatch sends neither.
        resolver.notifyChange(RoomUserTable.contentUri, null);
        
	}
	
	protected Cursor queryRoom(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "room", projection, "room.room_id = ? ", new String[] {uri.getLastPathSegment()},null, null,sortOrder,null);
	}
	
	/**
	 * The last path segment is the room type. The left join keeps rooms with no room_user rows,
	 * and distinct drops duplicate projected rows.
	 */
	protected Cursor queryRoomsByType(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "room LEFT JOIN room_user ON room.room_id = room_user.room_id", projection, "room.type = ?", new String[] {uri.getLastPathSegment()},null,null,sortOrder,null);
	}
	
	/**
	 * Joins the room in the last segment with its messages, grouped by message.room_id, so a room
	 * with messages yields one row. A room with none still appears through the left join.
	 */
	protected Cursor queryRoomMessages(Uri uri, SQLiteDatabase db,String[] projection) {
		String rId = uri.getLastPathSegment();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("room LEFT JOIN message ON room.room_id = message.room_id");
		Cursor c =  queryBuilder.query(db, projection,"room.room_id = ? ",new String[] {rId},"message.room_id",null,null);
		return c;
	}
	
	/**
	 * Selects TOPIC rooms whose is_member is 1, one row per room_id, and takes no input from a
	 * uri.
	 */
	protected Cursor queryTopicRooms(SQLiteDatabase db,String[] projection) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("room LEFT JOIN message ON room.room_id = message.room_id");
		return queryBuilder.query(db, projection, "room.type = \"TOPIC\" AND is_member =1",null,"room.room_id", null, null);
	}
	
	protected Cursor queryRoomUsers(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "room_user",projection,"room_user.room_id = ? ",new String[] {uri.getLastPathSegment()},null,null,sortOrder,null);
	}
	
	/**
	 * There is no filter or grouping, so every room is returned, once for each of its room_user
	 * rows.
	 */
	protected Cursor queryJoinedRooms(String[] projection, String sortOrder, SQLiteDatabase db){
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("room LEFT JOIN room_user ON room.room_id = room_user.room_id");
		return queryBuilder.query(db, projection,null,null,null,null,sortOrder,null);
	}
	
	/**
	 * Matches the last path segment against session_channel.item_id.
	 */
	protected Cursor querySessionChannel(Uri uri, String[] projection, SQLiteDatabase db){
		String sId = uri.getLastPathSegment();
		return db.query("session_channel", projection, "session_channel.item_id = ? ",new String[] {sId},null,null, null,null);
	}

	@Override
	public String getName() {
		return "Room";
	}

	
	
	
}

/*
 * Pairs a numeric room id with a user id and stores the pair as one insert into the room-user
 * table.
 */
package me.welretor.api.model.v2.room;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import java.util.ArrayList;

import me.welretor.db.tables.channel.RoomUserTable;
import me.welretor.model.BaseModel;

public class RoomUser extends BaseModel {
	private int roomId;
	private String userId;
	private int deleted;

	public RoomUser(){}

	/**
	 * Takes the room id as its first argument.
	 */
	public RoomUser(int roomId, String userId) {
		this.userId = userId;
		this.roomId = roomId;
	}

	/**
	 * Stores only room_id and user_id; deleted appears only in toString.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("room_id", roomId);
		cv.put("user_id", userId);
		return cv;
	}

	@Override
	public String toString() {
		return "RoomUser{" +
				"roomId=" + roomId +
				", userId=" + userId +
				", isDeleted=" + deleted +
				'}';
	}

	@Override
	public ArrayList<ContentProviderOperation> buildOperations(Object... objects) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RoomUserTable.contentUri5);
		ops.add(builder.withValues(this.toContentValues()).build());
		return ops;
	}
}

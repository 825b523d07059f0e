/*
 * Links a room id to an item id and stores the pair as one insert into the session-channel table.
 */
package me.welretor.api.model.v2.room;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import java.util.ArrayList;

import me.welretor.db.tables.channel.SessionChannelTable;
import me.welretor.model.BaseModel;

public class SessionRoomMapping extends BaseModel {
	private String roomId;
	private String itemId;

	public SessionRoomMapping(){}

	public SessionRoomMapping(String roomId, String itemId) {
		this.roomId = roomId;
		this.itemId = itemId;
	}

	/**
	 * After the no-argument constructor both ids are null, and they are put as null values.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("item_id", itemId);
		cv.put("room_id", roomId);
		return cv;
	}

	@Override
	public String toString() {
		return "SessionRoomMapping{" +
				"roomId='" + roomId + '\'' +
				", itemId='" + itemId + '\'' +
				'}';
	}

	@Override
	public ArrayList<ContentProviderOperation> buildOperations(Object... objects) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(SessionChannelTable.contentUri6);
		ops.add(builder.withValues(this.toContentValues()).build());
		return ops;
	}
}

/*
 * Holds one chat message. It is read from and written to JSON with Gson, read from a cursor row,
 * and stored as a single insert into the message table. The JSON date format depends on the Gson
 * passed to toJson and fromJson, and the transient status never reaches JSON or the table.
 */
package me.welretor.api.model.v2.room;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

import me.welretor.db.tables.channel.MessageTable;
import me.welretor.model.BaseModel;

public class Message2 extends BaseModel {

    @SerializedName("UserId")
    private String userId;

	@SerializedName("Index")
	private int index;

	/**
	 * Explicit key Room_id, which the upper camel case policy alone would render as RoomId.
	 */
	@SerializedName("Room_id")
	private int roomId;

    @SerializedName("Type")
	private String type;

    @SerializedName("Data")
    private MessageData data;

    @SerializedName("Created")
    private Date created;

	//transient only field used for message status, not relevant on api
	private transient int status;

    public Message2() {
    }

    public Message2(int index, int roomId, String	user, String type, MessageData data, Date created, int status) {
		this.index = index;
		this.roomId = roomId;
        this.userId = user;
        this.type = type;
        this.data = data;
        this.created = created;
		this.status = status;
    }

	/**
	 * Columns are 1 room id, 2 index, 3 type, 4 user id, 5 created in epoch ms and 6 body. Status
	 * is not read, so it stays 0.
	 */
	public Message2(Cursor cursor) {
		this.roomId = cursor.getInt(1);
		this.type = cursor.getString(3);
		this.index = cursor.getInt(2);
		this.userId = cursor.getString(4);
		this.created = new Date(cursor.getLong(5));
		data = new MessageData();
		data.setBody(cursor.getString(6));
	}

	/**
	 * The anonymous TypeToken subclass captures Message2 as the type. A null msg yields the JSON
	 * text null.
	 */
	public static String toJson(Message2 msg, Gson gson) {
		return gson.toJson(msg, new TypeToken<Message2>() {}.getType());
	}

	public static Message2 fromJson(String str, Gson gson) {
		return gson.fromJson(str, new TypeToken<Message2>() {}.getType());
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getUserId() {
        return userId;
    }

	public int getIndex() {
		return index;
	}

	public String getType() {
        return type;
    }

    public MessageData getData() {
        return data;
    }

    public Date getCreated() {
        return created;
    }

	/**
	 * data and created must be non-null. Only the body of data is kept, and status is not stored.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("room_id", roomId);
		cv.put("type", type);
		cv.put("message_index", index);
		cv.put("user_id", userId);
		cv.put("data", data.getBody());
		cv.put("created", created.getTime());
		return cv;
	}

	@Override
	public String toString() {
		return "Message{" +
				"index=" + index +
				", room_id=" + roomId +
				", userId=" + userId +
				", type='" + type + '\'' +
				", data=" + data +
				", created=" + created +
				", status=" + status +
				'}';
	}

	@Override
	public ArrayList<ContentProviderOperation> buildOperations(Object... objects) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(MessageTable.contentUri3);
		ops.add(builder.withValues(this.toContentValues()).build());
		return ops;
	}

}

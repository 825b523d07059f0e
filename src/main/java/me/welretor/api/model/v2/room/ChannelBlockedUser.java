/*
 * Holds a user blocked in a channel, keyed by the inherited id, and turns it into a single insert
 * into the blocked-user table.
 */
package me.welretor.api.model.v2.room;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import me.welretor.db.tables.channel.ChannelBlockedUserTable;
import me.welretor.model.BaseModel;

public class ChannelBlockedUser extends BaseModel {
	public ChannelBlockedUser(){}

	public ChannelBlockedUser(String userId, Date updated){
		this.id = userId;
		this.updated = updated;
	}

	/**
	 * Column 1 is the user id and column 2 the block time in epoch milliseconds.
	 */
	public ChannelBlockedUser(Cursor c) {
		this.id = c.getString(1);
		this.updated = new Date(c.getLong(2));
	}

	public String getUserId(){
		return this.id;
	}

	public Date getUpdated(){
		return this.updated;
	}

	/**
	 * updated must be non-null, since its epoch milliseconds are stored as block_time.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		cv.put("user_id", id);
		cv.put("block_time", updated.getTime());
		return cv;
	}

	@Override
	public String toString() {
		return "ChannelBlockedUser{" +
				"Id='" + id + '\'' +
				", updated=" + updated +
				'}';
	}

	@Override
	public ArrayList<ContentProviderOperation> buildOperations(Object... objects) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ChannelBlockedUserTable.contentUri2);
		ops.add(builder.withValues(this.toContentValues()).build());
		return ops;
	}
}

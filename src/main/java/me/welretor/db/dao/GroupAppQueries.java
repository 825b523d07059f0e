/*
 * Reads rows from group_app for content provider requests, mostly leaving out low group ids. Each
 * query selects distinct rows, with the projection and sort order written into the SQL text as
 * given.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupAppQueries {

	public Cursor queryGroupsForUser(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String userId = uri.getLastPathSegment();

		// Filtering on user_group.group_user_id keeps only groups with a membership row for the
		// user, so the outer join acts as an inner one; ids 0 and 1 are excluded.
		String query = "SELECT distinct "
				+ QueryUtils.joinColumns(projection)
				+ " FROM group_app"
				+ " LEFT OUTER JOIN user_group"
				+ " ON group_app.group_id = user_group.group_id"
				+ " where user_group.group_user_id = ?"
				+ " AND group_app.group_id > 1 order by "+sortOrder;

		return db.rawQuery(query, new String[]{userId});
	}

	protected Cursor queryAllGroups(String[] projection, String sortOrder, SQLiteDatabase db) {
		String query = "SELECT distinct "+QueryUtils.joinColumns(projection)+" FROM group_app"
				+" WHERE group_app.group_id > 1 order by "+sortOrder;

		return db.rawQuery(query, null);
	}

	protected Cursor queryAllGroupsUnsorted(String[] projection, String sortOrder, SQLiteDatabase db) {
		// There is no group id filter, so every group row is returned.
		return db.rawQuery("SELECT distinct "+QueryUtils.joinColumns(projection)+" FROM group_app order by "+sortOrder, null);
	}

	/**
	 * Leaves out only group 0, so group 1 is returned here, unlike in queryGroupsForUser and
	 * queryAllGroups.
	 */
	protected Cursor queryGroupsExcludingZero(String[] projection, String sortOrder, SQLiteDatabase db) {
		String query = "Select distinct " +QueryUtils.joinColumns(projection)
				+" from group_app where group_id != 0 "
				+" order by "+sortOrder;

		return db.rawQuery(query, null);
	}
}

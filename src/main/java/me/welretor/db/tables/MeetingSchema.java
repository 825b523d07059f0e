/*
 * Builds the meeting content Uri under the shared base Uri and lists one index over the meetingID
 * column.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.provider.BaseTable;

public class MeetingSchema {

	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("meeting").build();

	public static com.e.a.b.k[] indexes() {
		return new com.e.a.b.k[]{
				MeetingTable.table.a("meeting_id_index", MeetingTable.meetingId)};
	}
}

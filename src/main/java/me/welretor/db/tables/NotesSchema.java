/*
 * Builds the notes content Uri under the shared base Uri and one index over sessionID then userId,
 * matching the unique key.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.provider.BaseTable;

public class NotesSchema {

	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("notes").build();

	public static com.e.a.b.k[] indexes() {
		return new com.e.a.b.k[]{
				NotesTable.table.a("note_session_id_index", NotesTable.sessionId, NotesTable.userId)};
	}
}

/*
 * Holds the filter_reference table, which joins filter ids to item ids within a filter list, along
 * with its provider Uri, the CONTENT_URI alias and its MIME strings.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class FilterReferenceTable extends BaseTable {

	public static final Uri filterReferenceUri = contentUri.buildUpon().appendPath("filter_reference").build();
	public static final Uri CONTENT_URI = filterReferenceUri;

	public static final String mimeTypeDir = resources.getString(R.string.provider_filter_reference_mimeType_dir);
	public static final String mimeTypeItem = resources.getString(R.string.provider_filter_reference_mimeType_item);

	public static void createTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE filter_reference (");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("filter_list_id TEXT, ");
		sql.append("filter_id TEXT ");
		sql.append(" REFERENCES filter_reference(filter_id), ");
		sql.append("item_id TEXT REFERENCES items(id) ,");
		// Uniqueness covers (filter_id, item_id) only. The same pair arriving under a different
		// filter_list_id replaces the earlier row rather than adding a second one.
		sql.append(" UNIQUE ( ");
		sql.append("filter_id , ");
		sql.append("item_id ) ON CONFLICT REPLACE ) ");
		db.execSQL(sql.toString());
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS filter_reference");
	}

}

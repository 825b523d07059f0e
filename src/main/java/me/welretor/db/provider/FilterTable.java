/*
 * Defines the filter table, where each row is one filter within a list, carrying its group's name,
 * id and type, an applied flag and a color. The Uri helpers put a filter id, group id, list id or
 * item id under filterUri in different path shapes, such as filter/list/<id> and filter/item/<id>,
 * so a provider can tell which lookup is meant.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class FilterTable extends BaseTable {

	public static final Uri filterUri = contentUri.buildUpon().appendPath("filter").build();

	public static final String mimeTypeDir = resources.getString(R.string.provider_filter_mimeType_dir);
	public static final String mimeTypeItem = resources.getString(R.string.provider_filter_mimeType_item);

	public static Uri getFilterUri(String filterId) {
		return filterUri.buildUpon().appendPath(filterId).build();
	}
	
	public static Uri getFilterGroupUri(String filterGroupId) {
		return filterUri.buildUpon().appendPath("filter_group").appendPath(filterGroupId).build();
	}
	
	public static Uri getListUri(String listId) {
		return filterUri.buildUpon().appendPath("list").appendPath(listId).build();
	}

	public static Uri getItemUri(String itemId) {
		return filterUri.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	public static void createTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ");
		sql.append("filter");
		sql.append(" (");
		sql.append("_id");
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("filter_id");
		sql.append(" TEXT, ");
		sql.append("list_id");
		sql.append(" TEXT");
		sql.append(" REFERENCES list");
		sql.append("(list_id), ");

		sql.append("filter_name TEXT, ");
		sql.append("filer_is_applied INTEGER DEFAULT 0 ,");
		sql.append("filter_group_name TEXT, ");
		sql.append("filter_group_id TEXT, ");
		sql.append("filter_group_type TEXT, ");
		sql.append("color TEXT, ");
		// (filter_id, list_id) is the key, so one filter id may appear once per list. A repeat
		// within the same list replaces the row, and filer_is_applied goes back to 0 unless the
		// insert sets it.
		sql.append("UNIQUE (");
		sql.append("filter_id , ");
		sql.append("list_id) ON CONFLICT REPLACE)");

		db.execSQL(sql.toString());
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS filter");
	}

}

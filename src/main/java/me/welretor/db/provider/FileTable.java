/*
 * Describes the file table of downloadable files attached to a list, and builds the content Uris
 * and ORDER BY clauses used to query it. The Uri helpers only append path segments under fileUri,
 * giving distinct shapes such as file/list/<id>, file/download/<id> and file/notdownload/all that
 * a provider can tell apart. getSortOrder maps a SortOrder ordinal to an SQL ordering and falls
 * back to name order.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.SortOrder;
import me.welretor.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class FileTable extends BaseTable {

    public static final Uri fileUri = contentUri.buildUpon().appendPath("file").build();
    
	public static Uri getListUri(String list_id) {
		return fileUri.buildUpon().appendPath("list")
				.appendPath(list_id).build();
	}
	
	public static Uri getDownloadUri(String download_id) {
		return fileUri.buildUpon().appendPath("download")
				.appendPath(download_id).build();
	}

	public static Uri getNotDownloadedUri() {
		return fileUri.buildUpon().appendPath("notdownload")
				.appendPath("all").build();
	}

	public static Uri getFileUri(String file_id) {
		return fileUri.buildUpon().appendPath(file_id)
				.build();
	}

	public static final String mimeTypeDir = resources
			.getString(R.string.provider_file_mimeType_dir);
	public static final String mimeTypeItem = resources
			.getString(R.string.provider_file_mimeType_item);

	/**
	 * An ordinal outside the enum, such as -1, throws ArrayIndexOutOfBoundsException. That is
	 * logged and turned into the name-only order. For example, DISPLAYORDER sorts on
	 * file_display_order first and uses the case-insensitive file_name only to break ties.
	 */
	public static String getSortOrder(int sortOrder) {
		String order;
		try {
			SortOrder so = SortOrder.values()[sortOrder];
			if (so == SortOrder.ALPHABETICAL) {
				order = "file_name COLLATE NOCASE";
			} else if (so == SortOrder.DISPLAYORDER) {
				order = "file_display_order ASC, "
						+ "file_name COLLATE NOCASE";
			} else {
				order = "file_name COLLATE NOCASE";
			}
		} catch (Exception e) {
			Logger.error(Logger.TAG, e.getMessage(), e);
			order = "file_name COLLATE NOCASE";
		}
		return order;
	}

	public static void createTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE file (");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("file_id INTEGER NOT NULL,");
		sql.append("file_name TEXT,");
		sql.append("file_url TEXT,");
		sql.append("file_display_order INTEGER DEFAULT 0,");
		sql.append("file_download_id INTEGER, ");
		sql.append("file_is_downloaded INTEGER DEFAULT 0, ");
		sql.append("file_list_id TEXT REFERENCES list(list_id),");
		// file_id is unique with REPLACE, so a re-synced row with the same file_id replaces the
		// old one. file_is_downloaded and file_download_id then fall back to their defaults unless
		// the new insert supplies them.
		sql.append("UNIQUE (file_id) ON CONFLICT REPLACE)");

		db.execSQL(sql.toString());
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS file");
	}
	
}

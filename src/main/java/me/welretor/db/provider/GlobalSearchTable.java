/*
 * Builds an FTS3 full-text table that mirrors searchable text from users and items, plus the
 * triggers that keep it in step. Each trigger fires after an insert or delete on user or items and
 * adds or removes the matching row. Type 2 marks user rows and type 1 marks item rows. createTable
 * must run before createTriggers, and the user, items and list tables must exist when the triggers
 * fire. orderBySql puts the attendees section after every other section.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class GlobalSearchTable extends BaseTable {

	public static final String attendeesSection = resources.getString(R.string.attendees);
	/**
	 * The CASE yields 1 for the attendees section and 0 for the rest, and ties sort by section
	 * name. For example, if the attendees string were A, sections A, B and C come back as B, C, A.
	 */
	public static final String orderBySql = "case when global_search_section = '"
			+ attendeesSection + "' then 1 else 0 end , global_search_section";

	public static final Uri globalSearchUri = contentUri.buildUpon().appendPath("global_search").build();

	public static final String mimeTypeDir = resources.getString(R.string.provider_global_search_mimeType_dir);
	public static final String mimeTypeItem = resources.getString(R.string.provider_global_search_mimeType_item);

	public static Uri getUri(String queryString) {
		return globalSearchUri.buildUpon().appendPath(queryString).build();
	}

	public static void createTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		// An FTS3 table indexes its columns for MATCH queries. tokenize=porter stems words, so a
		// search for "running" also matches "run".
		sql.append("CREATE VIRTUAL TABLE global_search_table USING fts3(");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("gloab_search_body TEXT NOT NULL,");
		sql.append("global_search_type TEXT NOT NULL,");
		sql.append("global_search_section TEXT ,");
		sql.append("global_search_item_id TEXT REFERENCES items(id),");
		sql.append("global_search_user_id TEXT REFERENCES user(user_id),");
		sql.append("UNIQUE (");
		sql.append("global_search_item_id,");
		sql.append("global_search_user_id) ON CONFLICT REPLACE,");
		sql.append("tokenize=porter" + ")");

		db.execSQL(sql.toString());
	}

	public static void createTriggers(SQLiteDatabase db) {

		StringBuilder sql = new StringBuilder();

		// The two insert triggers below have no IF NOT EXISTS, so this method can run only once on
		// a given database. A second call throws when it reaches them.
		sql.append("CREATE TRIGGER IF NOT EXISTS ");
		sql.append("trigger_global_search_global_delete ");
		sql.append("AFTER DELETE ON ");
		sql.append("user");
		sql.append(" BEGIN ");
		sql.append("DELETE FROM ");
		sql.append("global_search_table");
		// The type 2 test limits the delete to user rows, so a user id that happens to equal an
		// item id leaves that item's entry in place.
		sql.append(" " + " WHERE global_search_user_id=old.user_id");
		sql.append(" and global_search_type=2; " + "END;");
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("CREATE TRIGGER IF NOT EXISTS ");
		sql.append("trigger_global_search_item_delete ");
		sql.append("AFTER DELETE ON ");
		sql.append("items");
		sql.append(" BEGIN ");
		sql.append("DELETE FROM ");
		sql.append("global_search_table");
		sql.append(" " + " WHERE global_search_item_id=old.id");
		sql.append(" and global_search_type=1; " + "END;");
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("CREATE TRIGGER ");
		sql.append("trigger_global_search_global_insert ");
		sql.append("AFTER INSERT ON ");
		sql.append("user");
		sql.append(" BEGIN ");
		sql.append("INSERT INTO ");
		sql.append("global_search_table");
		sql.append(" ( ");
		sql.append("global_search_type, ");
		sql.append("global_search_user_id,");
		sql.append("global_search_section,");
		sql.append("gloab_search_body");
		sql.append(") Select  2,user_id,");
		sql.append("'"+ attendeesSection + "',");
		// ifnull turns missing fields into empty strings, so the concatenation never becomes NULL
		// and the NOT NULL body holds. A user with only first_name set to X yields "X; ; ; ; ; ".
		sql.append(" ifnull(first_name,'')|| '; ' ||ifnull(last_name,'')|| '; ' ||ifnull(title,'')|| '; '"
				+ " ||ifnull(company,'')|| '; ' ||(ifnull(bio,'')|| '; ' )");
		sql.append(" from user where user_id = new.user_id; END;");
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("CREATE TRIGGER ");
		sql.append("trigger_global_search_item_insert ");
		sql.append("AFTER INSERT ON ");
		sql.append("items");
		sql.append(" BEGIN ");
		sql.append("INSERT INTO ");
		sql.append("global_search_table");
		sql.append(" ( ");
		sql.append("global_search_type, ");
		sql.append("global_search_item_id,");
		sql.append("global_search_section,");

		sql.append("gloab_search_body");

		sql.append(") Select  1,id,list.name,");

		sql.append("(ifnull(items.name,'')|| '; ' ||ifnull(items.description,'')|| '; ' ||ifnull(summary,'')"
				+ "|| ';'  )");

		sql.append(" from items");
		// The LEFT OUTER JOIN supplies list.name as the section. However, list.is_hidden = 0 fails
		// when the list is hidden or missing, because NULL never equals 0, so those items get no
		// search row.
		sql.append(" LEFT OUTER JOIN list ON items.list_id = list.list_id where ");
		sql.append("id = new.id AND list.is_hidden = 0; END;");
		db.execSQL(sql.toString());
	}
	

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS global_search_table");
    }
}

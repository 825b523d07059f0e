/*
 * Defines the list table, its lookup index and the content URIs used to query lists by subject, by
 * search text or by list type. createTable must run the table statement before the index
 * statement, because the index names the table. The MIME strings come from string resources when
 * the class is initialised.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class ListTable extends BaseTable{

	 public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("list").build();
	 public static final String mimeTypeDir = resources.getString(R.string.provider_list_mimeType_dir);
	 public static final String mimeTypeItem = resources.getString(R.string.provider_list_mimeType_item);

	  /**
	   * Builds list/subject/<subject>/search/<query>, with each value encoded as its own segment;
	   * for example, subject "food" and query "tea" give list/subject/food/search/tea.
	   */
	  public static Uri getSubjectSearchUri(String subject, String query)
	  {
	    return contentUri.buildUpon().appendPath("subject").appendPath(subject).appendPath("search").appendPath(query).build();
	  }

	  public static Uri getSubjectUri(String subject)
	  {
	    return contentUri.buildUpon().appendPath("subject").appendPath(subject).build();
	  }

	  public static Uri getListTypeUri(String listType)
	  {
	    return contentUri.buildUpon().appendPath("listtype").appendPath(listType).build();
	  }

	  public static void createTable(SQLiteDatabase db)
	  {
	    createListTable(db);
	    createListIdIndex(db);
	  }

	  public static void dropTable(SQLiteDatabase db)
	  {
	    dropListTable(db);
	  }


	  private static void createListTable(SQLiteDatabase db)
	  {
	    // This statement has no IF NOT EXISTS, so it must run only when the list table is absent,
	    // or SQLite raises an error. Inserting a list_id that is already stored replaces the old
	    // row.
	    db.execSQL("CREATE TABLE list (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	                "list_id INTEGER NOT NULL," +
	                "name TEXT," +
	                "description TEXT," +
	                "sort INTEGER DEFAULT 0," +
	                "type INTEGER DEFAULT 0," +
	                "group_id INTEGER," +
	                "image_url TEXT," +
	                "is_hidden INTEGER DEFAULT 1," +
	                "UNIQUE (list_id) ON CONFLICT REPLACE)");
	  }
	  /**
	   * SQLite drops a table's indexes along with the table, so list_list_id also goes and a later
	   * createTable can recreate the index without a name clash.
	   */
	  private static void dropListTable(SQLiteDatabase db) {
	        db.execSQL("DROP TABLE IF EXISTS list");
	    }

	    private static void createListIdIndex(SQLiteDatabase db) {
	        db.execSQL("CREATE INDEX " +
	                " list_list_id" +
	                " ON list( list_id )");
	    }
}

/*
 * Defines the group_app table of group ids and names, and the Uris a provider matches to query it.
 * These cover the whole set, two fixed views (not_hardcoded and no_your_matches), and the groups
 * for one user at group/user/<id>.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupTable extends BaseTable {
    public static final Uri groupUri = contentUri.buildUpon().appendPath("group").build();
    public static final Uri CONTENT_URI = groupUri;
    public static final Uri notHardcodedUri = groupUri.buildUpon().appendPath("not_hardcoded").build();
    public static final Uri noYourMatchesUri = groupUri.buildUpon().appendPath("no_your_matches").build();

    public static final String mimeTypeDir = resources.getString(R.string.provider_groups_mimeType_dir);
    public static final String mimeTypeItem = resources.getString(R.string.provider_groups_mimeType_item);


    public static Uri getUserUri(String user_id){
        return groupUri.buildUpon().appendPath("user").appendPath(user_id).build();
    }

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE group_app ( ");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("group_id TEXT, ");
        sql.append("group_name TEXT, ");
        // group_id is unique with REPLACE, so re-inserting a group with the same id overwrites its
        // name and gives the row a new _id.
        sql.append("UNIQUE (group_id ) ON CONFLICT REPLACE) ");
        db.execSQL(sql.toString());
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS group_app");
    }
}

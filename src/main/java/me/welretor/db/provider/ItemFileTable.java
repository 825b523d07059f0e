/*
 * Defines the item_file table of downloadable files attached to items, indexed on item_file_id. It
 * also provides the content Uris a provider matches to reach those files by item, download id,
 * file id or pending-download state. createTable creates the index in the same call.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemFileTable extends BaseTable{

    public static final Uri itemFileUri = contentUri.buildUpon().appendPath("item_file").build();

    public static final String mimeTypeDir     = resources.getString(R.string.provider_itemfile_mimeType_dir);
    public static final String mimeTypeItem    = resources.getString(R.string.provider_itemfile_showup_mimeType_item);

    public static Uri getItemFilesUri(String item_id){
        return itemFileUri.buildUpon().appendPath("item").appendPath(item_id).build();
    }

    public static Uri getNotDownloadedUri(){
        return itemFileUri.buildUpon().appendPath("notdownload").appendPath("all").build();
    }

    public static Uri getItemFileUri(String item_file_id){
        return itemFileUri.buildUpon().appendPath("item").appendPath(item_file_id).build();
    }

    public static Uri getDownloadUri(String downloadId){
        return itemFileUri.buildUpon().appendPath("download").appendPath(downloadId).build();
    }

    public static Uri getFileUri(String fileId){
        return itemFileUri.buildUpon().appendPath(fileId).build();
    }

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE item_file (");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("item_file_id INTEGER NOT NULL,");
        sql.append("item_file_name TEXT,");
        sql.append("item_file_url TEXT,");
        sql.append("item_file_display_order INTEGER DEFAULT 0,");
        sql.append("item_file_download_id INTEGER, ");
        sql.append("item_file_is_downloaded INTEGER DEFAULT 0, ");
        sql.append("item_file_item_id TEXT REFERENCES items(id),");
        // Uniqueness is on item_file_id alone, so a repeated id replaces the row.
        // item_file_is_downloaded and item_file_download_id then revert to their defaults unless
        // the new insert carries them.
        sql.append("UNIQUE (item_file_id) ON CONFLICT REPLACE)");

        db.execSQL(sql.toString());
        // The index must follow the table, because CREATE INDEX fails on a missing table. The
        // index has no IF NOT EXISTS, so createTable can run once unless dropTable runs first.
        createIndex(db);
    }

    public static void dropTable(SQLiteDatabase db) {
        // SQLite drops a table's indexes along with it, so item_file_item_file_id needs no
        // separate drop before createTable runs again.
        db.execSQL("DROP TABLE IF EXISTS item_file");

    }

    private static void createIndex(SQLiteDatabase db){
        db.execSQL("CREATE INDEX  item_file_item_file_id ON item_file( item_file_id )");

    }
}

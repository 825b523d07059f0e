/*
 * Defines the exhibitor_portal_mapping table, which pairs an item_id with an exhibitor_portal_id,
 * along with its content Uri and MIME strings. createTable and dropTable run their DDL directly on
 * the SQLCipher database they are given.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class ExhibitorPortalMappingTable extends BaseTable{

    public static final Uri mappingUri = contentUri.buildUpon().appendPath("exhibitor_portal_mapping").build();
    
    public static final String mimeTypeDir     = resources.getString(R.string.provider_user_exhibitor_mapping_mimeType_dir);
    public static final String mimeTypeItem    = resources.getString(R.string.provider_survey_questions_mimeType_item);

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE exhibitor_portal_mapping (");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("mapping_id TEXT, ");
        sql.append("item_id TEXT, ");
        sql.append("exhibitor_portal_id TEXT, ");
        // The (item_id, exhibitor_portal_id) pair is unique with ON CONFLICT REPLACE. Inserting
        // the same pair again deletes the old row and adds a new one, so _id changes and
        // mapping_id takes the new value.
        sql.append(" UNIQUE (");
        sql.append("item_id, ");
        sql.append("exhibitor_portal_id) ON CONFLICT REPLACE)");
        db.execSQL(sql.toString());
    }
    
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS exhibitor_portal_mapping");
    }
    
}

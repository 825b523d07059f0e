/*
 * Defines the item_relationship table of typed links from a source item to a target item, indexed
 * on source then target. It also builds Uris that look links up from either end. Unlike the other
 * tables here, it builds its base Uri itself from the provider authority string instead of using
 * the inherited contentUri.
 */
package me.welretor.db.provider;

import android.content.res.Resources;
import android.net.Uri;

import me.welretor.WelreTorApplication;
import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemRelationshipTable extends BaseTable{
    
    /**
     * This field hides the inherited resources, so the authority and MIME lookups below read from
     * the resources of WelreTorApplication.getInstance().
     */
    public static Resources resources = WelreTorApplication.getInstance().getResources();
    public static final String authority = resources.getString(R.string.provider_authority);
    public static final Uri baseUri= Uri.parse("content://" + authority);
    public static final Uri itemRelationshipUri = baseUri.buildUpon().appendPath("item_relationship").build();
    public static final String mimeTypeDir = resources.getString(R.string.provider_itemrelationship_mimeType_dir);
    public static final String mimeTypeItem = resources.getString(R.string.provider_itemrelationship_mimeType_item);

    public static Uri getSourceUri(String source_id){
        return itemRelationshipUri.buildUpon().appendPath("source").appendPath(source_id).build();
    }
    public static Uri getTargetUri(String target_id, String type){
        // The type travels as a query parameter rather than a path segment. For example, target 42
        // with type T gives item_relationship/target/42?TYPE=T.
        return  itemRelationshipUri.buildUpon().appendPath("target").appendPath(target_id).appendQueryParameter("TYPE", type).build();
    }
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE item_relationship (");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("item_relationship_type TEXT, ");
        sql.append("target_item_id TEXT NOT NULL REFERENCES items(id) , ");
        sql.append("source_item_id TEXT NOT NULL REFERENCES items(id) , ");
        sql.append("item_relationship_id TEXT NOT NULL , ");
        sql.append("UNIQUE (item_relationship_id) ON CONFLICT REPLACE)");

        db.execSQL(sql.toString());
        createIndex(db);
    }
    
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS item_relationship");

    }

    private static void createIndex(SQLiteDatabase db){
        // The index leads with source_item_id, so it serves lookups by source, or by source and
        // target. A lookup by target alone cannot use it.
        db.execSQL("CREATE INDEX  item_relationship_source_item_id ON item_relationship( source_item_id , target_item_id )");

    }
}

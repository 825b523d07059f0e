/*
 * Defines the item_ratings table, with one row per rating_id holding a user's rating and comments
 * on an item plus updated and disabled flags. It also provides the Uris that reach all ratings or
 * those for one item.
 */
package me.welretor.db.provider;

import android.net.Uri;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemRatingsTable extends BaseTable{

    /**
     * BaseTable.contentUri is named explicitly because this class declares its own contentUri
     * below. That field hides the inherited one, and an unqualified use here would be an illegal
     * forward reference.
     */
    public static final Uri itemRatingsUri = BaseTable.contentUri.buildUpon().appendPath("item_ratings").build();
    public static final Uri contentUri = itemRatingsUri;
    public static final Uri CONTENT_URI = itemRatingsUri;
    
    public static final String mimeTypeDir     = resources.getString(R.string.provider_itemratings_mimeType_dir);
    public static final String mimeTypeItem    = resources.getString(R.string.provider_itemratings_mimeType_item);

    public static Uri getItemUri(String itemId){
        return itemRatingsUri.buildUpon().appendPath("item").appendPath(itemId).build();
    }
    
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE item_ratings (");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
        sql.append(", comments TEXT");
        sql.append(", updated INTEGER DEFAULT 0");
        sql.append(", is_disabled INTEGER DEFAULT 0");
        sql.append(", rating INTEGER");
        sql.append(", rating_id TEXT NOT NULL");
        // ON DELETE CASCADE removes a user's ratings when the user row is deleted, but only while
        // SQLite foreign key enforcement is on for the connection.
        sql.append(", user_id TEXT REFERENCES user(user_id) ON DELETE CASCADE");
        sql.append(", item_id TEXT REFERENCES items(id)");
        sql.append(", UNIQUE (rating_id) ON CONFLICT REPLACE)");
        db.execSQL(sql.toString());
    }
    
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS item_ratings");
    }

}

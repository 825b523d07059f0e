/*
 * Stores hashtag names with a usage count, and builds the Uris and raw SQL used to look them up.
 * buildPrefixQuery serves prefix lookups ordered by count, highest first. buildExactQuery serves a
 * bound lookup by name. Both splice the given projection text into the SELECT unchanged.
 */
package me.welretor.db.provider;

import android.net.Uri;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;

import net.sqlcipher.database.SQLiteDatabase;

public class HashtagTable extends BaseTable{

    public static final Uri hashtagUri = contentUri.buildUpon().appendPath("hashtag").build();
    
    public static final String mimeTypeDir     = resources.getString(R.string.provider_hashtag_mimeType_dir);
    public static final String mimeTypeItem    = resources.getString(R.string.provider_hashtag_mimeType_item);
    
    public static Uri getSearchUri(String query){
        return hashtagUri.buildUpon().appendPath("search").appendPath(query).build();
    }

    public static Uri getHashtagUri(String hashtagId){
        return hashtagUri.buildUpon().appendPath(hashtagId).build();
    }
    
    /**
     * Only the first path segment is read, so hashtag, hashtag/search/x and hashtag/42 all return
     * true. A Uri with no path segments makes get(0) throw IndexOutOfBoundsException.
     */
    public static boolean isHashtagUri(Uri uri){
        List<String> pathSegments= uri.getPathSegments();
        return "hashtag".equals(pathSegments.get(0));
    }
    
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE hashtag (");
        sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
        sql.append(",name TEXT NOT NULL");
        sql.append(",count INTEGER DEFAULT 0");
        // name is unique with REPLACE, so writing an existing name replaces the row, and count
        // resets to 0 unless the insert supplies it.
        sql.append(", UNIQUE (name) ON CONFLICT REPLACE)");
        db.execSQL(sql.toString());

    }
    
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS hashtag");
    }

    public static String buildPrefixQuery(String projection, String prefix){

        // quotes are doubled so the prefix stays inside the LIKE literal
        String escapedPrefix = prefix == null ? null : prefix.replace("'", "''");
        StringBuilder sql = new StringBuilder();
        // For example, the prefix O'Br gives LIKE 'O''Br%'. SQLite LIKE ignores ASCII case, so
        // Food also matches food. A % or _ inside the prefix still acts as a wildcard.
        sql.append("select distinct "+projection+" from hashtag where  hashtag.name LIKE '"+escapedPrefix+"%' order by count DESC");
        return sql.toString();

    }

    public static String buildExactQuery(String projection){

        StringBuilder sql = new StringBuilder();
        // The name stays a ? placeholder, so the caller passes it as the single selection
        // argument.
        sql.append("select distinct "+projection+" from hashtag where  hashtag.name = ?");
        return sql.toString();

    }
}

/*
 * Builds raw SQL cursors over the badges table from the caller's projection. One query returns the
 * badge whose id is the URI's last path segment, and the other returns every badge in the caller's
 * sort order. The selection and selectionArgs parameters are accepted but not used.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

public class BadgeQuery   {


    protected Cursor queryBadge(Uri uri, String[] projection,
                                String selection, String[] selectionArgs, String sortOrder,
                                SQLiteDatabase database) {
        String lastQuery = uri.getLastPathSegment();

        // The badge id is bound as a parameter, while the projection columns are joined into the
        // SQL text exactly as given.
        final String cursorQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM badges where badge_id = ? ";
        String[] args = new String[] { lastQuery };
        return database.rawQuery(cursorQuery, args);
    }

    protected Cursor queryBadges(Uri uri, String[] projection,
                                 String selection, String[] selectionArgs, String sortOrder,
                                 SQLiteDatabase database) {

        // sortOrder is pasted into the SQL text, so it must be a valid ORDER BY expression and
        // must not be empty.
        final String cursorQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM badges order by " + sortOrder;

        return database.rawQuery(cursorQuery, null);
    }



}

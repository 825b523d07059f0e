/*
 * Reads a user's connections or followers from the user table joined to connection, using the
 * database given at construction. The user id is the URI's last path segment, and the sort order
 * is pasted into the SQL.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

public class UserConnectionQuery {
    SQLiteDatabase database;

    UserConnectionQuery(SQLiteDatabase database) {
        this.database = database;

    }
    protected Cursor queryConnections (Uri uri, String[] projection,
                                       String sortOrder) {
        String userId = uri.getLastPathSegment();
        // getLastPathSegment gives null for a URI with no path. In that case no query runs and
        // callers receive a null cursor.
        if (userId == null) {
            return null;
        }
        // Matches rows where the given id is in connection_user_id and returns the user in
        // following_user_id. Only complete connections and non-guest users are included. Filtering
        // on connection columns makes the outer join act as an inner one.
        final String cursorQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM user LEFT OUTER JOIN connection ON user.user_id = connection.following_user_id where connection.connection_user_id = ? AND is_complete=1 AND is_guest = 0 order by " + sortOrder;
        final String[] args = new String[] { userId };
        final Cursor cursor = database.rawQuery(cursorQuery, args);
        return cursor;
    }

    protected Cursor queryFollowers(Uri uri, String[] projection,
                                    String sortOrder) {
        String userId = uri.getLastPathSegment();
        if (userId == null) {
            return null;
        }
        // The reverse direction: the given id is in following_user_id, and the user in
        // connection_user_id is returned. This query has no guest filter.
        final String cursorQuery = "SELECT distinct " + QueryUtils.joinColumns(projection) + " FROM user LEFT OUTER JOIN connection ON user.user_id = connection.connection_user_id where connection.following_user_id = ? AND is_complete=1  order by " + sortOrder;
        final String[] args = new String[] { userId };
        final Cursor cursor = database.rawQuery(cursorQuery, args);
        return cursor;
    }

}

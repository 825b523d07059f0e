package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Names the React data access object; its query entry point always refuses the call.
 */
public class ReactDao extends BaseDao {

    protected Cursor runReactQuery(SQLiteDatabase db, Uri uri, String[] projection,
                                   String selection, String[] selectionArgs, String sortOrder) {
        // Always throws, so this query path cannot return data.
        throw new RuntimeException("Not allowed to use the React SDK method runReactQuery");
    }

    @Override
    public String getName() {
        return "React";
    }
}

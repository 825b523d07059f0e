package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Names the React data access object; its query reads the table named by the uri's "Table" parameter.
 */
public class ReactDao extends BaseDao {

    protected Cursor runReactQuery(SQLiteDatabase db, Uri uri, String[] projection,
                                   String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getQueryParameter("Table"), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getName() {
        return "React";
    }
}

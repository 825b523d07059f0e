/*
 * Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils (net.zetetic:android-database-sqlcipher),
 * whose real artifact needs a native library that cannot load on the JVM. Only the helpers the
 * app calls; each does its work through android.database.DatabaseUtils on the same data.
 */
package net.sqlcipher;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteProgram;

public class DatabaseUtils {

    /**
     * Binds value at the 1-based index by its type: null, floating point, whole number, boolean
     * (as 1 or 0), byte array, or else its string form.
     */
    public static void bindObjectToProgram(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Double || value instanceof Float) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            program.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            program.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else {
            program.bindString(index, value.toString());
        }
    }

    /** Appends value as an SQL literal: NULL, 1/0 for booleans, or else its text as a quoted string. */
    public static void appendValueToSql(StringBuilder sql, Object value) {
        android.database.DatabaseUtils.appendValueToSql(sql, value);
    }

    /** Copies every column of the cursor's current row into values. */
    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) {
        android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
    }
}

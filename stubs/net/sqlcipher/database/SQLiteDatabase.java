/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase
 * (net.zetetic:android-database-sqlcipher 4.2.0). The real class needs the native libsqlcipher,
 * which cannot load on the JVM, so this one does the work on android.database.sqlite (a real SQLite
 * under Robolectric) and keeps the real SQLCipher names the app calls.
 *
 * NOT ENCRYPTED: database files are plain SQLite files. The passphrase keys a file as in SQLCipher
 * all the same: a key check (a SHA-256 of the passphrase) is stored beside the file (<path>-key)
 * when it is made or first keyed, and a file opened with another passphrase is refused with SQLCipher's
 * error ("file is not a database"). SQLCipher's own statements (PRAGMA cipher_*) reach SQLite as
 * unknown pragmas, which SQLite ignores (a query of one returns no rows).
 *
 * SQLite errors are rethrown as SQLCipher's exception types (net.sqlcipher.SQLException,
 * SQLiteException, SQLiteConstraintException), the types the app catches.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

public class SQLiteDatabase {

    // Same values as android.database.sqlite.SQLiteDatabase, which the stand-in passes them to.
    public static final int CONFLICT_IGNORE = 4;
    public static final int CONFLICT_REPLACE = 5;

    /**
     * Builds cursors for queries in SQLCipher. The app only ever passes null, and the stand-in
     * always returns its own cursors.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Loads SQLCipher's native libraries in the real library. The stand-in has none to load.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens the database file at path, creating it when missing, and calls the hook's preKey and
     * postKey around the point where the passphrase keys it: a file keyed before with another
     * passphrase is refused, an empty passphrase leaves the file unkeyed, as in SQLCipher.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, char[] password, CursorFactory factory,
                                                      SQLiteDatabaseHook hook) {
        SQLiteDatabase db;
        try {
            java.nio.file.Path check = java.nio.file.Paths.get(path + "-key");
            if (password != null && password.length > 0) {
                byte[] key = java.security.MessageDigest.getInstance("SHA-256").digest(
                        new String(password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                // An existing file with no key check gets keyed here and opens. SQLCipher refuses
                // a plain file opened with a passphrase.
                if (!java.nio.file.Files.exists(check) || !new java.io.File(path).exists()) {
                    java.nio.file.Files.write(check, key);
                } else if (!java.util.Arrays.equals(key, java.nio.file.Files.readAllBytes(check))) {
                    throw new SQLiteException("file is not a database");
                }
            }
            db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
        } catch (android.database.SQLException e) {
            throw translate(e);
        } catch (java.io.IOException | java.security.NoSuchAlgorithmException e) {
            throw new SQLiteException(e.toString());
        }
        // Both hooks run after the passphrase check, one straight after the other. SQLCipher runs
        // preKey before the key is applied and postKey after.
        if (hook != null) {
            hook.preKey(db);
            hook.postKey(db);
        }
        return db;
    }

    /** Opens a database that lives in memory only and is gone once closed. */
    static SQLiteDatabase createInMemory(SQLiteDatabaseHook hook) {
        SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.create(null));
        if (hook != null) {
            hook.preKey(db);
            hook.postKey(db);
        }
        return db;
    }

    /** The wrapped android.database.sqlite database, for the other stand-in classes. */
    android.database.sqlite.SQLiteDatabase unwrap() {
        return database;
    }

    // ====================================================================================
    // Transactions and state
    // ====================================================================================

    public void beginTransaction() {
        try {
            database.beginTransaction();
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /** Commits when setTransactionSuccessful was called, otherwise rolls back. */
    public void endTransaction() {
        try {
            database.endTransaction();
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        database.close();
    }

    /** The schema version kept in the file (PRAGMA user_version); 0 for a new database. */
    public int getVersion() {
        return database.getVersion();
    }

    public void setVersion(int version) {
        try {
            database.setVersion(version);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    // ====================================================================================
    // Statements
    // ====================================================================================

    /** Runs one SQL statement that returns no rows. */
    public void execSQL(String sql) {
        try {
            database.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /** Runs one SQL statement with its arguments bound by type. */
    public void execSQL(String sql, Object[] bindArgs) {
        try {
            database.execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(database.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    // ====================================================================================
    // Queries
    // ====================================================================================

    public net.sqlcipher.Cursor query(boolean distinct, String table, String[] columns, String selection,
                                      String[] selectionArgs, String groupBy, String having, String orderBy,
                                      String limit) {
        try {
            return wrap(database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy,
                    limit));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        try {
            return wrap(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy, String limit) {
        try {
            return wrap(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /** Runs a query whose arguments are all bound as text. */
    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return wrap(database.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /**
     * Runs a query whose arguments are bound by type (null, whole number, floating point,
     * boolean as 1/0, byte array, else text), as SQLCipher does for Object arguments.
     */
    public net.sqlcipher.Cursor rawQuery(String sql, final Object[] args) {
        if (args == null || args.length == 0) {
            return rawQuery(sql, (String[]) null);
        }
        android.database.sqlite.SQLiteDatabase.CursorFactory binder =
                new android.database.sqlite.SQLiteDatabase.CursorFactory() {
                    @Override
                    public android.database.Cursor newCursor(android.database.sqlite.SQLiteDatabase db,
                                                             SQLiteCursorDriver driver, String editTable,
                                                             SQLiteQuery query) {
                        for (int i = 0; i < args.length; i++) {
                            android.database.DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
                        }
                        return new SQLiteCursor(driver, editTable, query);
                    }
                };
        try {
            return wrap(database.rawQueryWithFactory(binder, sql, null, null));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    // ====================================================================================
    // Writes
    // ====================================================================================

    /** Inserts a row and returns its row id, or -1 when the insert fails. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    /** Inserts a row and returns its row id; a failure throws. */
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return database.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /** Inserts a row using the given CONFLICT_* algorithm; returns the row id, or -1 if ignored. */
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
                                     int conflictAlgorithm) {
        try {
            return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /** Returns the number of rows changed. */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return database.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /** Returns the number of rows deleted. */
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return database.delete(table, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    // ====================================================================================
    // Internal
    // ====================================================================================

    static net.sqlcipher.Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new CipherCursor(cursor);
    }

    /** Rethrows an android.database SQLException as the SQLCipher type of the same kind. */
    static RuntimeException translate(android.database.SQLException e) {
        net.sqlcipher.SQLException translated;
        if (e instanceof android.database.sqlite.SQLiteConstraintException) {
            translated = new SQLiteConstraintException(e.getMessage());
        } else if (e instanceof android.database.sqlite.SQLiteException) {
            translated = new SQLiteException(e.getMessage());
        } else {
            translated = new net.sqlcipher.SQLException(e.getMessage());
        }
        translated.initCause(e);
        return translated;
    }

    /** A cursor of android.database.sqlite seen through SQLCipher's Cursor type. */
    private static final class CipherCursor extends android.database.CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}

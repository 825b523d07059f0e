/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper
 * (net.zetetic:android-database-sqlcipher 4.2.0). The real class needs the native libsqlcipher,
 * which cannot load on the JVM; this one opens the stand-in SQLiteDatabase (android.database.sqlite
 * underneath) and keeps the real SQLCipher names the app calls.
 *
 * NOT ENCRYPTED: the database file is a plain SQLite file; the passphrase given to
 * getWritableDatabase/getReadableDatabase keys it (SQLiteDatabase.openOrCreateDatabase checks it).
 *
 * Open contract, as in SQLCipher and Android: the file is context.getDatabasePath(name), its
 * folder made when missing (a null name is an in-memory database). When the stored version
 * differs from the helper's, onCreate (stored version 0) or onUpgrade runs inside one transaction
 * and the new version is stored; a stored version above the helper's throws SQLiteException. The
 * opened database is kept and returned again until it is closed.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final int version;
    private final SQLiteDatabaseHook hook;

    private SQLiteDatabase database;
    private boolean initializing;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            SQLiteDatabaseHook hook) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.context = context;
        this.name = name;
        this.version = version;
        this.hook = hook;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Opens (creating or migrating as needed) the database for reading and writing. */
    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        return open(password);
    }

    /**
     * Returns the same database as getWritableDatabase: the stand-in always opens for reading and
     * writing.
     */
    public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
        return open(password);
    }

    /** Closes the open database, if any; the next get call opens it again. */
    public synchronized void close() {
        if (initializing) {
            throw new IllegalStateException("Closed during initialization");
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    private SQLiteDatabase open(char[] password) {
        if (database != null && database.isOpen()) {
            return database;
        }
        if (initializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        SQLiteDatabase db = null;
        boolean success = false;
        initializing = true;
        try {
            if (name == null) {
                db = SQLiteDatabase.createInMemory(hook);
            } else {
                File file = context.getDatabasePath(name);
                File folder = file.getParentFile();
                if (folder != null && !folder.exists()) {
                    folder.mkdirs();
                }
                // The cursor factory given to the constructor is not passed on here, unlike
                // SQLCipher, which opens the database with it.
                db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), password, null, hook);
            }

            int current = db.getVersion();
            if (current != version) {
                if (current > version) {
                    throw new SQLiteException("Can't downgrade database from version " + current + " to " + version);
                }
                db.beginTransaction();
                try {
                    if (current == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, current, version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // No onOpen callback runs here, unlike SQLCipher, which calls onOpen after any create
            // or upgrade.
            database = db;
            success = true;
            return db;
        } finally {
            initializing = false;
            if (!success && db != null) {
                db.close();
            }
        }
    }
}

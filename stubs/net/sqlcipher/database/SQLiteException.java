/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException
 * (net.zetetic:android-database-sqlcipher), whose real artifact needs a native library that cannot
 * load on the JVM. Thrown by the stand-in database where android.database.sqlite throws its own
 * SQLiteException.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException() {
    }

    public SQLiteException(String message) {
        super(message);
    }
}

/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteConstraintException
 * (net.zetetic:android-database-sqlcipher), whose real artifact needs a native library that cannot
 * load on the JVM. Thrown by the stand-in database when SQLite reports a constraint violation.
 */
package net.sqlcipher.database;

public class SQLiteConstraintException extends SQLiteException {

    public SQLiteConstraintException() {
    }

    public SQLiteConstraintException(String message) {
        super(message);
    }
}

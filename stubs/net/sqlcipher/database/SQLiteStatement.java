/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement
 * (net.zetetic:android-database-sqlcipher), whose real artifact needs a native library that cannot
 * load on the JVM. A compiled statement: runs on the android.database.sqlite statement it wraps,
 * with SQLite errors turned into SQLCipher's exception types.
 */
package net.sqlcipher.database;

public class SQLiteStatement extends SQLiteProgram {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    /** Runs a statement that returns no rows (INSERT, UPDATE, DELETE, DDL). */
    public void execute() {
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    /** Runs an UPDATE or DELETE and returns the number of rows it changed. */
    public int executeUpdateDelete() {
        try {
            return statement.executeUpdateDelete();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    /** Returns the first column of the first row; a query without rows throws SQLiteException. */
    public String simpleQueryForString() {
        try {
            return statement.simpleQueryForString();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }
}

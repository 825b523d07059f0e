/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteProgram
 * (net.zetetic:android-database-sqlcipher), whose real artifact needs a native library that cannot
 * load on the JVM. Binds arguments on the android.database.sqlite program it wraps.
 */
package net.sqlcipher.database;

public abstract class SQLiteProgram {

    final android.database.sqlite.SQLiteProgram program;

    SQLiteProgram(android.database.sqlite.SQLiteProgram program) {
        this.program = program;
    }

    /** Binds SQL NULL at the 1-based index. */
    public void bindNull(int index) {
        program.bindNull(index);
    }

    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    /** A null value is rejected, as in SQLCipher; bindNull binds NULL. */
    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    /** Drops every bound argument, so each parameter reads as NULL again. */
    public void clearBindings() {
        program.clearBindings();
    }

    public void close() {
        program.close();
    }
}

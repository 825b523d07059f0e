/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook
 * (net.zetetic:android-database-sqlcipher), whose real artifact needs a native library that cannot
 * load on the JVM. The stand-in database calls preKey and then postKey on every open, around the
 * point where SQLCipher would apply the passphrase.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}

/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (net.zetetic:android-database-sqlcipher), whose
 * real artifact needs a native library that cannot load on the JVM. The type the stand-in
 * database's queries return; every cursor method comes from android.database.Cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}

/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (net.zetetic:android-database-sqlcipher),
 * whose real artifact needs a native library that cannot load on the JVM. Written from the app's
 * callers: the stand-in database turns android.database.SQLException into this type, so the
 * callers' catch blocks see the same exception types as with the real library.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException() {
    }

    public SQLException(String message) {
        super(message);
    }
}

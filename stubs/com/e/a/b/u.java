/*
 * Stand-in for SquiDB's SqlUtils (com.yahoo.squidb.sql.SqlUtils), which the app's sources call
 * under the obfuscated name com.e.a.b.u. SquiDB is served by no registry; written from the app's
 * callers (AppDatabase passes every statement argument through a(Object) before binding it).
 */
package com.e.a.b;

public class u {

    /**
     * Turns a value into the form SQLite stores: a boolean becomes 1 or 0, an enum constant its
     * name; every other value (null included) is returned as it is.
     */
    public static Object a(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Enum<?>) {
            return ((Enum<?>) value).name();
        }
        return value;
    }
}

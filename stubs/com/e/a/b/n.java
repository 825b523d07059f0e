/*
 * Stand-in for SquiDB's Order (com.yahoo.squidb.sql.Order), which the app's sources call under the
 * obfuscated name com.e.a.b.n. SquiDB is served by no registry; written from the app's callers.
 *
 * One ORDER BY term: a field, ascending or descending. Made by a field's g() (ascending) and h()
 * (descending).
 */
package com.e.a.b;

public class n {

    private final i<?> field;
    private final boolean descending;

    n(i<?> field, boolean descending) {
        this.field = field;
        this.descending = descending;
    }

    /** The term as SQL, e.g. "updatedAt DESC". */
    public String toSql() {
        return field.d() + (descending ? " DESC" : " ASC");
    }
}

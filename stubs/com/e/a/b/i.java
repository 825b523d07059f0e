/*
 * Stand-in for SquiDB's Field (com.yahoo.squidb.sql.Field), which the app's sources call under the
 * obfuscated name com.e.a.b.i. SquiDB is served by no registry, so this stand-in is written from
 * the app's callers and keeps the names they use.
 *
 * A named column or expression of a query. Builds the criteria and orders the DAOs use:
 * a(value) "= ?", c(value) "<> ?", g() ascending, h() descending.
 */
package com.e.a.b;

public abstract class i<T> {

    private final String name;

    protected i(String name) {
        this.name = name;
    }

    /** The column name, as written in SQL. */
    public String d() {
        return name;
    }

    /** This field equals value; a null value gives "IS NULL". */
    public Criterion a(Object value) {
        return Criterion.compare(this, "=", value);
    }

    /** This field differs from value; a null value gives "IS NOT NULL". */
    public Criterion c(Object value) {
        return Criterion.compare(this, "<>", value);
    }

    /** Ascending order on this field. */
    public n g() {
        return new n(this, false);
    }

    /** Descending order on this field. */
    public n h() {
        return new n(this, true);
    }
}

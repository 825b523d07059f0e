/*
 * Stand-in for SquiDB's Criterion (com.yahoo.squidb.sql.Criterion). SquiDB is served by no
 * registry; the app's sources never name this class (they only chain the values that fields
 * return), so it keeps a readable name. Written from the app's callers.
 *
 * A WHERE condition whose values become bound arguments (never spliced into the SQL text).
 * a(other) joins with AND, b(other) joins with OR; each join is parenthesised.
 */
package com.e.a.b;

import java.util.List;

public abstract class Criterion {

    /** Appends this condition's SQL to sql and its argument values, in order, to args. */
    public abstract void appendTo(StringBuilder sql, List<Object> args);

    /** This condition AND other. */
    public Criterion a(Criterion other) {
        return join(this, "AND", other);
    }

    /** This condition OR other. */
    public Criterion b(Criterion other) {
        return join(this, "OR", other);
    }

    static Criterion compare(final i<?> field, final String operator, final Object value) {
        return new Criterion() {
            @Override
            public void appendTo(StringBuilder sql, List<Object> args) {
                sql.append(field.d());
                if (value == null) {
                    sql.append("=".equals(operator) ? " IS NULL" : " IS NOT NULL");
                } else {
                    sql.append(' ').append(operator).append(" ?");
                    args.add(u.a(value));
                }
            }
        };
    }

    private static Criterion join(final Criterion left, final String operator, final Criterion right) {
        return new Criterion() {
            @Override
            public void appendTo(StringBuilder sql, List<Object> args) {
                sql.append('(');
                left.appendTo(sql, args);
                sql.append(' ').append(operator).append(' ');
                right.appendTo(sql, args);
                sql.append(')');
            }
        };
    }
}

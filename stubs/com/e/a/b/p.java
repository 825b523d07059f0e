/*
 * Stand-in for SquiDB's Query (com.yahoo.squidb.sql.Query), which the app's sources call under the
 * obfuscated name com.e.a.b.p. SquiDB is served by no registry, so this stand-in is written from
 * the app's callers (db/dao/*, SplashScreenViewModel) and keeps their names.
 *
 *   p.a(fields...)  SELECT fields           p.b(fields...)  SELECT DISTINCT fields
 *   .a(table)       FROM table              .a(criterion)   WHERE (several are joined with AND)
 *   .a(order[s])    ORDER BY                .a(limit)       LIMIT
 * No fields selects every column of the table. Values in criteria become bound arguments.
 */
package com.e.a.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class p {

    private final List<i<?>> fields;
    private final boolean distinct;
    private v from;
    private Criterion where;
    private final List<n> orders = new ArrayList<>();
    private int limit = -1;

    private p(i<?>[] fields, boolean distinct) {
        this.fields = fields == null ? new ArrayList<i<?>>() : new ArrayList<i<?>>(Arrays.asList(fields));
        this.distinct = distinct;
    }

    /** SELECT the given fields (all of the table's columns when none are given). */
    public static p a(i<?>... fields) {
        return new p(fields, false);
    }

    /** SELECT DISTINCT the given fields (all of the table's columns when none are given). */
    public static p b(i<?>... fields) {
        return new p(fields, true);
    }

    /** FROM table. */
    public p a(v table) {
        this.from = table;
        return this;
    }

    /** WHERE criterion; a second call adds its criterion with AND. */
    public p a(Criterion criterion) {
        this.where = where == null ? criterion : where.a(criterion);
        return this;
    }

    /** ORDER BY the given terms, after any added before. */
    public p a(n[] orders) {
        this.orders.addAll(Arrays.asList(orders));
        return this;
    }

    /** ORDER BY the given term, after any added before. */
    public p a(n order) {
        this.orders.add(order);
        return this;
    }

    /** LIMIT count rows. */
    public p a(int count) {
        this.limit = count;
        return this;
    }

    /** The FROM table, or null when none was set. */
    public v from() {
        return from;
    }

    /** The selected fields; the columns of table (or of the FROM table) when none were given. */
    public List<i<?>> fields(v table) {
        if (!fields.isEmpty()) {
            return fields;
        }
        v source = from != null ? from : table;
        return new ArrayList<i<?>>(Arrays.asList(source.properties()));
    }

    /**
     * The SELECT statement, reading from the FROM table or else from table, with its argument
     * values appended to args in order.
     */
    public String toSql(v table, List<Object> args) {
        v source = from != null ? from : table;
        StringBuilder sql = new StringBuilder("SELECT ");
        if (distinct) {
            sql.append("DISTINCT ");
        }
        List<i<?>> selected = fields(source);
        for (int index = 0; index < selected.size(); index++) {
            if (index > 0) {
                sql.append(", ");
            }
            sql.append(selected.get(index).d());
        }
        sql.append(" FROM ").append(source.qualifiedName());
        if (where != null) {
            sql.append(" WHERE ");
            where.appendTo(sql, args);
        }
        if (!orders.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int index = 0; index < orders.size(); index++) {
                if (index > 0) {
                    sql.append(", ");
                }
                sql.append(orders.get(index).toSql());
            }
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }
}

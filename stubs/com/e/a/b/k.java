/*
 * Stand-in for SquiDB's Index (com.yahoo.squidb.sql.Index), which the app's sources call under the
 * obfuscated name com.e.a.b.k. SquiDB is served by no registry; written from the app's callers
 * (the table schemas make them with table.a(name, columns...), AppDatabase lists them).
 */
package com.e.a.b;

public class k {

    private final String name;
    private final v table;
    private final o<?>[] columns;

    k(String name, v table, o<?>[] columns) {
        this.name = name;
        this.table = table;
        this.columns = columns;
    }

    /** CREATE INDEX IF NOT EXISTS name ON table(columns...). */
    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append(name)
                .append(" ON ").append(table.qualifiedName()).append('(');
        for (int index = 0; index < columns.length; index++) {
            if (index > 0) {
                sql.append(", ");
            }
            sql.append(columns[index].d());
        }
        return sql.append(')').toString();
    }
}

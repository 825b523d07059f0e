/*
 * Stand-in for SquiDB's Table (com.yahoo.squidb.sql.Table), which the app's sources call under the
 * obfuscated name com.e.a.b.v. SquiDB is served by no registry, so this stand-in is written from
 * the app's callers (db/tables/*, AppDatabase) and keeps their names.
 *
 * new v(modelClass, columns, name, databaseName, tableConstraint). The columns array may still be
 * filled after the table is built (the table classes fill it in a static block), so it is read
 * only when SQL is made. a(rowIdColumn) names the row id column, a(indexName, columns...) makes an
 * index, d() is the table name.
 */
package com.e.a.b;

public class v {

    private final Class<? extends com.e.a.a.e_2> modelClass;
    private final o<?>[] properties;
    private final String name;
    private final String databaseName;
    private final String tableConstraint;
    private o.c_2 rowIdProperty;

    /**
     * databaseName names an attached database that holds the table; null for the main database.
     * tableConstraint is appended after the column definitions in CREATE TABLE, e.g.
     * "unique (meetingID) on conflict replace".
     */
    public v(Class<? extends com.e.a.a.e_2> modelClass, o<?>[] properties, String name, String databaseName,
             String tableConstraint) {
        this.modelClass = modelClass;
        this.properties = properties;
        this.name = name;
        this.databaseName = databaseName;
        this.tableConstraint = tableConstraint;
    }

    /** The table name. */
    public String d() {
        return name;
    }

    /** Sets the column that holds the row id. */
    public void a(o.c_2 rowIdProperty) {
        this.rowIdProperty = rowIdProperty;
    }

    /** A (non-unique) index on the given columns of this table. */
    public k a(String indexName, o<?>... columns) {
        return new k(indexName, this, columns);
    }

    public Class<? extends com.e.a.a.e_2> modelClass() {
        return modelClass;
    }

    /** The table's columns, in table order. */
    public o<?>[] properties() {
        return properties;
    }

    /** The row id column set with a(o.c_2), or null when none was set. */
    public o.c_2 rowIdProperty() {
        return rowIdProperty;
    }

    /** The name as written in SQL: qualified with the database name when one was given. */
    public String qualifiedName() {
        return databaseName == null ? name : databaseName + "." + name;
    }

    /** CREATE TABLE IF NOT EXISTS with every column definition and the table constraint. */
    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(qualifiedName()).append('(');
        for (int index = 0; index < properties.length; index++) {
            if (index > 0) {
                sql.append(", ");
            }
            sql.append(properties[index].columnDefinition());
        }
        if (tableConstraint != null && tableConstraint.trim().length() > 0) {
            sql.append(", ").append(tableConstraint.trim());
        }
        return sql.append(')').toString();
    }
}

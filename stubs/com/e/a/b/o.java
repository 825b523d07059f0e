/*
 * Stand-in for SquiDB's Property (com.yahoo.squidb.sql.Property), which the app's sources call
 * under the obfuscated name com.e.a.b.o, with its typed kinds o.f_2 (StringProperty), o.c_2
 * (LongProperty), o.b_2 (IntegerProperty) and o.a_2 (BooleanProperty). SquiDB is served by no
 * registry, so this stand-in is written from the app's callers (db/tables/*) and keeps their names.
 *
 * A column of a table: new o.f_2(table, name[, constraints]). It gives the column's definition
 * for CREATE TABLE / ALTER TABLE, and moves its typed value between cursors, ContentValues and
 * models. Booleans are stored as INTEGER 1/0.
 */
package com.e.a.b;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class o<T> extends i<T> {

    private final v table;
    private final String constraints;

    protected o(v table, String name, String constraints) {
        super(name);
        this.table = table;
        this.constraints = constraints;
    }

    /** The table this column belongs to. */
    public v table() {
        return table;
    }

    /** The column as written in CREATE TABLE, e.g. "_id INTEGER PRIMARY KEY AUTOINCREMENT". */
    public String columnDefinition() {
        String definition = d() + " " + sqlType();
        if (constraints != null && constraints.trim().length() > 0) {
            definition += " " + constraints.trim();
        }
        return definition;
    }

    /** The SQLite column type. */
    protected abstract String sqlType();

    /** Converts a stored value (from ContentValues) to this column's Java type; null stays null. */
    public abstract T cast(Object raw);

    /** Puts value into values under this column's name; null puts SQL NULL. */
    public abstract void put(ContentValues values, T value);

    /**
     * Copies this column of the cursor's current row into values; does nothing when the cursor
     * has no such column.
     */
    public void readFrom(Cursor cursor, ContentValues values) {
        int index = cursor.getColumnIndex(d());
        if (index < 0) {
            return;
        }
        if (cursor.isNull(index)) {
            values.putNull(d());
        } else {
            put(values, read(cursor, index));
        }
    }

    /** Reads a non-null value of this column's type at the cursor's column index. */
    protected abstract T read(Cursor cursor, int index);

    /** A TEXT column read and written as String. */
    public static class f_2 extends o<String> {

        public f_2(v table, String name) {
            this(table, name, null);
        }

        public f_2(v table, String name, String constraints) {
            super(table, name, constraints);
        }

        @Override
        protected String sqlType() {
            return "TEXT";
        }

        @Override
        public String cast(Object raw) {
            return raw == null ? null : raw.toString();
        }

        @Override
        public void put(ContentValues values, String value) {
            values.put(d(), value);
        }

        @Override
        protected String read(Cursor cursor, int index) {
            return cursor.getString(index);
        }
    }

    /** An INTEGER column read and written as Long. */
    public static class c_2 extends o<Long> {

        public c_2(v table, String name) {
            this(table, name, null);
        }

        public c_2(v table, String name, String constraints) {
            super(table, name, constraints);
        }

        @Override
        protected String sqlType() {
            return "INTEGER";
        }

        @Override
        public Long cast(Object raw) {
            if (raw == null) {
                return null;
            }
            if (raw instanceof Number) {
                return ((Number) raw).longValue();
            }
            if (raw instanceof Boolean) {
                return ((Boolean) raw) ? 1L : 0L;
            }
            return Long.valueOf(raw.toString());
        }

        @Override
        public void put(ContentValues values, Long value) {
            values.put(d(), value);
        }

        @Override
        protected Long read(Cursor cursor, int index) {
            return cursor.getLong(index);
        }
    }

    /** An INTEGER column read and written as Integer. */
    public static class b_2 extends o<Integer> {

        public b_2(v table, String name) {
            this(table, name, null);
        }

        public b_2(v table, String name, String constraints) {
            super(table, name, constraints);
        }

        @Override
        protected String sqlType() {
            return "INTEGER";
        }

        @Override
        public Integer cast(Object raw) {
            if (raw == null) {
                return null;
            }
            if (raw instanceof Number) {
                return ((Number) raw).intValue();
            }
            if (raw instanceof Boolean) {
                return ((Boolean) raw) ? 1 : 0;
            }
            return Integer.valueOf(raw.toString());
        }

        @Override
        public void put(ContentValues values, Integer value) {
            values.put(d(), value);
        }

        @Override
        protected Integer read(Cursor cursor, int index) {
            return cursor.getInt(index);
        }
    }

    /** An INTEGER column holding 1/0, read and written as Boolean. */
    public static class a_2 extends o<Boolean> {

        public a_2(v table, String name) {
            this(table, name, null);
        }

        public a_2(v table, String name, String constraints) {
            super(table, name, constraints);
        }

        @Override
        protected String sqlType() {
            return "INTEGER";
        }

        @Override
        public Boolean cast(Object raw) {
            if (raw == null) {
                return null;
            }
            if (raw instanceof Boolean) {
                return (Boolean) raw;
            }
            if (raw instanceof Number) {
                return ((Number) raw).longValue() != 0;
            }
            String text = raw.toString();
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }

        @Override
        public void put(ContentValues values, Boolean value) {
            values.put(d(), value);
        }

        @Override
        protected Boolean read(Cursor cursor, int index) {
            return cursor.getInt(index) != 0;
        }
    }
}

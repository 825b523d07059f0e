/*
 * Builds parameterized INSERT and DELETE statements from a table name and a set of column names,
 * then binds one row of ContentValues at a time to a compiled statement. A builder is configured
 * once and produces SQL with one ? per column. It is then reused to bind each row: every key maps
 * to the 1-based position of its column in the builder's list, and bindValue picks the typed bind
 * call. Table and column names are written into the SQL text as given, while only the values
 * travel through placeholders.
 */
package me.welretor.cache;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteStatement;

public class SqlStatements {

    static class DeleteStatementBuilder {

        private String tableName;
        /**
         * The order is fixed when addCriteria runs. bindArgs uses each column's list index plus
         * one as its parameter position, so the SQL and the bindings line up.
         */
        private List<String> criteria = new ArrayList<>();

        protected DeleteStatementBuilder setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        protected DeleteStatementBuilder addCriteria(Set<String> keys) {
            criteria.addAll(keys);
            return this;
        }

        /**
         * Both checks run before any SQL is built. For table t with criteria [a, b] the result is
         * "Delete from t where a = ?  AND b = ?", and a single criterion adds no AND.
         */
        protected String buildSql() {
            if (tableName == null) {
                throw new IllegalArgumentException(" Table name cannot be null ");
            }
            if (criteria.size() == 0) {
                throw new IllegalArgumentException(" Atleast one criterion needed ");
            }
            StringBuilder sql = new StringBuilder();
            sql.append("Delete from ");
            sql.append(tableName);
            sql.append(" where ");
            int criteriaCount = 0;
            int size = criteria.size();
            for (String column : criteria) {
                sql.append(column);
                sql.append(" = ? ");
                criteriaCount++;
                if (criteriaCount < size) {
                    sql.append(" AND ");
                }
            }
            return sql.toString();
        }

        /**
         * Every key in the row must be a criterion, or an IllegalArgumentException names the key.
         * A criterion missing from the row keeps its current binding. With criteria [a, b], key b
         * binds at position 2.
         */
        protected SQLiteStatement bindArgs(ContentValues contentValues, SQLiteStatement statement) {

            for (String key : contentValues.keySet()) {
                int index = criteria.indexOf(key);
                if (index == -1) {
                    throw new IllegalArgumentException("Column in content values must be present in criterion " + key +
                            " is not present in " + criteria.toString() + "  for table " + tableName);
                }
                index++;
                bindValue(contentValues, statement, index, key);
            }
            return statement;
        }
    }

    static class InsertStatementBuilder {

        private String tableName;
        private List<String> columns = new ArrayList<>();

        protected InsertStatementBuilder() {
        }

        InsertStatementBuilder setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        InsertStatementBuilder addColumns(Set<String> keys) {
            columns.addAll(keys);
            return this;
        }

        /**
         * For table t with columns [a, b] this yields "Insert into t ( a ,b) Values (  ? , ? )";
         * the placeholder count always equals the column count.
         */
        protected String buildSql() {
            if (tableName == null) {
                throw new IllegalArgumentException(" Table name cannot be null ");
            }
            if (columns.size() == 0) {
                throw new IllegalArgumentException(" Insert columns must be provided ");
            }
            StringBuilder sql = new StringBuilder();
            sql.append("Insert into ");
            sql.append(tableName);
            sql.append(" ( ");
            int columnsCount = 0;
            int size = columns.size();
            for (String column : columns) {
                sql.append(column);
                columnsCount++;
                if (columnsCount < size) {
                    sql.append(" ,");
                }
            }
            sql.append(") Values ( ");
            for (int i = 0; i < size; i++) {
                sql.append(" ? ");
                if (i < size - 1) {
                    sql.append(",");
                }
            }
            sql.append(")");
            return sql.toString();
        }

        /**
         * Same mapping as the delete builder: a key not among the columns throws, and key b in
         * columns [a, b] binds at position 2.
         */
        protected SQLiteStatement bindArgs(ContentValues contentValues, SQLiteStatement statement) {

            for (String key : contentValues.keySet()) {
                int index = columns.indexOf(key);
                if (index == -1) {
                    throw new IllegalArgumentException("Column in content values must be present in insert" +
                            "columns " + key +
                            " is not present in " + columns.toString() + "  for table " + tableName);
                }
                index++;
                bindValue(contentValues, statement, index, key);
            }
            return statement;
        }

    }

    /**
     * Chooses the bind call from the value's runtime type. null binds NULL, String binds a string,
     * Long and Integer bind a long, Boolean binds 1 or 0, and Float binds a double. Any other
     * type, such as Double or byte[], throws IllegalStateException.
     */
    private static void bindValue(ContentValues values, SQLiteStatement statement, int index, String key) {

        Object value = values.get(key);
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof String) {
            statement.bindString(index, values.getAsString(key));
        } else if (value instanceof Long) {
            statement.bindLong(index, values.getAsLong(key));
        } else if (value instanceof Boolean) {
            statement.bindLong(index, values.getAsBoolean(key) ? 1 : 0);
        } else if (value instanceof Integer) {
            statement.bindLong(index, values.getAsLong(key));
        } else if (value instanceof Float) {
            statement.bindDouble(index, values.getAsDouble(key));
        } else {
            throw new IllegalStateException(" Cannot figure out type of " + value);
        }
    }
}

/*
 * Runs batched inserts and deletes against a SQLCipher database with one compiled statement per
 * call. Each method builds its SQL through SqlStatements from the key set of the first row. It
 * then handles every row in turn: clear the bindings, bind that row's values, execute. Later rows
 * must therefore use only keys that the first row has.
 */
package me.welretor.cache;

import android.content.ContentValues;

import java.util.List;

import me.welretor.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class CacheSqlExecutor {

    private final SQLiteDatabase database;

    public CacheSqlExecutor(SQLiteDatabase database) {
        this.database = database;
    }


    /**
     * Does nothing for a null or empty list. Any exception while building, compiling, binding or
     * executing is logged here and not rethrown. The rows before it stay executed, the rest are
     * skipped, and the caller carries on as if the call had succeeded.
     */
    void insertRows(String table, List<ContentValues> rows) {
        if (rows != null && rows.size() > 0) {
            SqlStatements.InsertStatementBuilder builder = new SqlStatements
                    .InsertStatementBuilder()
                    .setTableName(table)
                    .addColumns(rows.get(0).keySet());
            try {
                String sql = builder.buildSql();
                Logger.debug("CON-1", "insert query for table  " + table + " is " + sql);
                SQLiteStatement stmt = database.compileStatement(sql);
                for (ContentValues contentValues : rows) {
                    // clearBindings resets every parameter to NULL, so a column the current row
                    // leaves out is written as NULL rather than keeping the previous row's value.
                    stmt.clearBindings();
                    builder.bindArgs(contentValues, stmt);
                    stmt.execute();
                }
                stmt.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.error("Insertion failed for table " + table, ex);
            }
        }
    }

    /**
     * Same flow as insertRows, but each row's keys become AND-ed equality criteria; a one-key row
     * {list_id: 7} deletes every row whose list_id equals 7.
     */
    void deleteRows(String table, List<ContentValues> rows) {

        if (rows != null && rows.size() > 0) {
            SqlStatements.DeleteStatementBuilder builder = new SqlStatements
                    .DeleteStatementBuilder()
                    .setTableName(table)
                    .addCriteria(rows.get(0).keySet());
            try {
                String sql = builder.buildSql();
                Logger.debug("CON-1", "delete query for table  " + table + " is " + sql);
                SQLiteStatement stmt = database.compileStatement(sql);
                for (ContentValues contentValues : rows) {
                    stmt.clearBindings();
                    builder.bindArgs(contentValues, stmt);
                    stmt.execute();
                }
                stmt.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.error("Deletion failed for table " + table, ex);
            }
        }
    }
}

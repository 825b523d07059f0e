/*
 * Stand-in for SquiDB's ISQLiteDatabase (com.yahoo.squidb.data.ISQLiteDatabase), which the app's
 * sources call under the obfuscated name com.e.a.a.a.d_2. SquiDB is served by no registry, so this
 * stand-in is written from its one implementation, AppDatabase.WrappedDatabase (which runs each
 * method on SQLCipher), and keeps its names.
 */
package com.e.a.a.a;

import android.content.ContentValues;
import android.database.Cursor;

public interface d_2 {

    /** beginTransaction */
    void a();

    /** endTransaction: commits when e() was called, otherwise rolls back. */
    void b();

    /** execSQL; SQL errors are thrown as b_2. */
    void a(String sql) throws b_2;

    /** inTransaction */
    boolean c();

    /** insertOrThrow: returns the new row id. */
    long a(String table, String nullColumnHack, ContentValues values);

    /** insertWithOnConflict with a CONFLICT_* algorithm: returns the new row id. */
    long a(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm);

    /** isOpen */
    boolean d();

    /** rawQuery with arguments bound by type. */
    Cursor a(String sql, Object[] args);

    /** setTransactionSuccessful */
    void e();

    /** close */
    void f();

    /** The first column of the first row of a query. */
    String b(String sql, Object[] args);

    /** Runs an UPDATE or DELETE and returns the number of rows changed. */
    int c(String sql, Object[] args);

    /** Compiles sql to check it, without running it. */
    void b(String sql);

    /** The database object this one wraps. */
    Object h();
}

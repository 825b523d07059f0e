/*
 * Stand-in for SquiDB's SquidDatabase (com.yahoo.squidb.data.SquidDatabase), which the app's
 * sources call under the obfuscated name com.e.a.a.d_2, with d_2.a_2 (MigrationFailedException)
 * and d_2.b_2 (OpenHelperDelegate). SquiDB is served by no registry, so this stand-in is written
 * from the app's callers (AppDatabase, the DAOs, SplashScreenViewModel) and keeps their names;
 * where the DAOs call a member by a readable name (query, persist, save, delete, deleteWhere,
 * beginTransaction, ...) that name is here too, doing the same as the obfuscated one.
 *
 * The subclass names the database (a()), its version (b()), tables (c()) and indexes (e()), makes
 * the open helper (a(context, name, delegate, version)) and migrates (a(db, old, new)).
 * Opening: f() opens through the helper. A new database gets every table and index; an older one
 * is passed to the subclass's migration. A migration that returns false or throws ends the open
 * with a_2, which goes to a(a_2) (by default rethrown); when that handler leaves the database
 * open (e.g. through j(), recreate), the open succeeds.
 * Models: query builds the SELECT of a p and returns a c_2 over it; persist inserts a model whose
 * row id is 0 and otherwise updates its changed columns; delete removes the rows matching a
 * criterion. All SQL takes its values as bound arguments.
 */
package com.e.a.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.e.a.b.Criterion;
import com.e.a.b.k;
import com.e.a.b.o;
import com.e.a.b.p;
import com.e.a.b.v;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class d_2 {

    private static final String TAG = "SquidDatabase";

    private final Context context;
    private com.e.a.a.a.e_2 openHelper;
    private com.e.a.a.a.d_2 database;

    public d_2(Context context) {
        this.context = context;
    }

    // ====================================================================================
    // What the subclass defines
    // ====================================================================================

    /** The database file name. */
    public abstract String a();

    /** The schema version. */
    protected abstract int b();

    /** Every table, in creation order. */
    protected abstract v[] c();

    /** The indexes made when the database is created; none by default. */
    protected k[] e() {
        return null;
    }

    /** Migrates db from oldVersion to newVersion; false means the migration failed. */
    protected abstract boolean a(com.e.a.a.a.d_2 db, int oldVersion, int newVersion);

    /** Called when a migration failed; by default the failure is rethrown. */
    protected void a(a_2 failure) {
        throw failure;
    }

    /**
     * Makes the open helper that opens the file name at version and calls delegate to create or
     * migrate it.
     */
    protected abstract com.e.a.a.a.e_2 a(Context context, String name, b_2 delegate, int version);

    // ====================================================================================
    // Opening, closing, recreating
    // ====================================================================================

    /** The open database, opened (and created or migrated) first when needed. */
    public final synchronized com.e.a.a.a.d_2 f() {
        if (database != null && database.d()) {
            return database;
        }
        if (openHelper == null) {
            openHelper = a(context, a(), new b_2(this), b());
        }
        try {
            database = openHelper.a();
        } catch (a_2 failure) {
            database = null;
            a(failure);
            if (database == null || !database.d()) {
                throw failure;
            }
        }
        return database;
    }

    /** Closes the database; the next use opens it again. */
    public synchronized void h() {
        com.e.a.a.a.d_2 open = database;
        database = null;
        if (open != null && open.d()) {
            open.f();
        }
    }

    /** Closes the database, deletes its file and opens it again, so every table is new and empty. */
    public synchronized void j() {
        h();
        openHelper = null;
        context.deleteDatabase(a());
        f();
    }

    private synchronized void onCreate(com.e.a.a.a.d_2 db) {
        // Statements made while creating run on the connection being created.
        database = db;
        for (v table : c()) {
            db.a(table.createSql());
        }
        k[] indexes = e();
        if (indexes != null) {
            for (k index : indexes) {
                db.a(index.createSql());
            }
        }
    }

    private synchronized void onUpgrade(com.e.a.a.a.d_2 db, int oldVersion, int newVersion) {
        // The subclass's migration runs its statements on the connection being migrated.
        database = db;
        boolean migrated;
        RuntimeException cause = null;
        try {
            migrated = a(db, oldVersion, newVersion);
        } catch (RuntimeException e) {
            migrated = false;
            cause = e;
        }
        if (!migrated) {
            database = null;
            throw new a_2("Failed to migrate " + a() + " from version " + oldVersion + " to " + newVersion, cause);
        }
    }

    // ====================================================================================
    // Schema changes (they return false when the SQL fails)
    // ====================================================================================

    /** CREATE TABLE IF NOT EXISTS for table. */
    protected boolean a(v table) {
        return tryExec(table.createSql());
    }

    /** DROP TABLE IF EXISTS for table. */
    protected boolean b(v table) {
        return tryExec("DROP TABLE IF EXISTS " + table.qualifiedName());
    }

    /** ALTER TABLE ... ADD COLUMN for property. */
    protected boolean a(o<?> property) {
        return tryExec("ALTER TABLE " + property.table().qualifiedName() + " ADD COLUMN "
                + property.columnDefinition());
    }

    private boolean tryExec(String sql) {
        try {
            f().a(sql);
            return true;
        } catch (com.e.a.a.a.b_2 e) {
            Log.e(TAG, "Failed to execute: " + sql, e);
            return false;
        }
    }

    // ====================================================================================
    // Transactions
    // ====================================================================================

    /** Begins a transaction; end it with n(). */
    public void k() {
        f().a();
    }

    /** Marks the current transaction to be committed by n(). */
    public void l() {
        f().e();
    }

    /** Ends the current transaction: commits when l() was called, otherwise rolls back. */
    public void n() {
        f().b();
    }

    /** Same as k(). */
    public void beginTransaction() {
        k();
    }

    /** Same as l(). */
    public void setTransactionSuccessful() {
        l();
    }

    /** Same as n(). */
    public void endTransaction() {
        n();
    }

    // ====================================================================================
    // Models
    // ====================================================================================

    /**
     * Runs query; a query without a FROM table reads the table of modelClass. The cursor must be
     * closed by the caller.
     */
    public <T extends com.e.a.a.a_2> c_2<T> a(Class<T> modelClass, p query) {
        v table = query.from() != null ? query.from() : tableFor(modelClass);
        List<Object> args = new ArrayList<>();
        String sql = query.toSql(table, args);
        Cursor cursor = f().a(sql, args.toArray());
        return new c_2<>(cursor, query.fields(table));
    }

    /** Same as a(modelClass, query). */
    public <T extends com.e.a.a.a_2> c_2<T> query(Class<T> modelClass, p query) {
        return a(modelClass, query);
    }

    /** Deletes the rows of modelClass's table that match where; returns how many were deleted. */
    public int a(Class<? extends e_2> modelClass, Criterion where) {
        v table = tableFor(modelClass);
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(table.qualifiedName());
        if (where != null) {
            sql.append(" WHERE ");
            where.appendTo(sql, args);
        }
        // Deletes and persists here notify no listeners, unlike SquiDB's database, which reports
        // data changes to its registered data change notifiers.
        return f().c(sql.toString(), args.toArray());
    }

    /** Same as a(modelClass, where). */
    public int deleteWhere(Class<? extends e_2> modelClass, Criterion where) {
        return a(modelClass, where);
    }

    /** Same as a(modelClass, where). */
    public int delete(Class<? extends e_2> modelClass, Criterion where) {
        return a(modelClass, where);
    }

    /**
     * Writes item: a model with row id 0 is inserted (defaults plus set values) and gets the new
     * row id; any other is updated by row id with its set values (nothing set: nothing to write).
     * Returns false, after logging the cause, when the write fails or no row was updated; a
     * database that cannot be opened throws.
     */
    public boolean a(e_2 item) {
        v table = tableFor(item.getClass());
        String rowIdColumn = table.rowIdProperty() != null ? table.rowIdProperty().d() : item.i().d();
        long rowId = item.rowId();
        com.e.a.a.a.d_2 db = f();
        try {
            if (rowId == 0) {
                ContentValues insert = new ContentValues();
                ContentValues defaults = item.a();
                if (defaults != null) {
                    insert.putAll(defaults);
                }
                insert.putAll(item.changes());
                // The row id column as null column hack lets a model with no values insert a row.
                long newRowId = db.a(table.qualifiedName(), rowIdColumn, insert);
                if (newRowId == -1) {
                    return false;
                }
                item.markSaved(rowIdColumn, newRowId);
                return true;
            }

            ContentValues changes = item.changes();
            if (changes.size() == 0) {
                return true;
            }
            List<Object> args = new ArrayList<>();
            StringBuilder sql = new StringBuilder("UPDATE ").append(table.qualifiedName()).append(" SET ");
            for (Map.Entry<String, Object> change : changes.valueSet()) {
                if (!args.isEmpty()) {
                    sql.append(", ");
                }
                sql.append(change.getKey()).append(" = ?");
                args.add(com.e.a.b.u.a(change.getValue()));
            }
            sql.append(" WHERE ").append(rowIdColumn).append(" = ?");
            args.add(rowId);
            if (db.c(sql.toString(), args.toArray()) == 0) {
                return false;
            }
            item.markSaved(rowIdColumn, rowId);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to persist a row of " + table.d(), e);
            return false;
        }
    }

    /** Same as a(item). */
    public boolean persist(e_2 item) {
        return a(item);
    }

    /** Same as a(item). */
    public boolean save(e_2 item) {
        return a(item);
    }

    private v tableFor(Class<?> modelClass) {
        for (v table : c()) {
            if (table.modelClass() == modelClass) {
                return table;
            }
        }
        throw new IllegalArgumentException("No table for " + modelClass.getName() + " in " + a());
    }

    // ====================================================================================
    // Nested types
    // ====================================================================================

    /** A migration failed: the subclass's migration returned false or threw (the cause). */
    public static class a_2 extends RuntimeException {

        public a_2(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Handed to the open helper: it calls a(db) when the file is new and a(db, old, new) when the
     * stored version is older.
     */
    public static final class b_2 {

        private final d_2 owner;

        b_2(d_2 owner) {
            this.owner = owner;
        }

        /** Creates every table and index. */
        public void a(com.e.a.a.a.d_2 db) {
            owner.onCreate(db);
        }

        /** Runs the migration; a failed one throws a_2. */
        public void a(com.e.a.a.a.d_2 db, int oldVersion, int newVersion) {
            owner.onUpgrade(db, oldVersion, newVersion);
        }
    }
}

/*
 * Keeps one process-wide database instance over six tables and adapts the SQLCipher API to the
 * interfaces that its base class uses. getInstance builds that instance on first use from the
 * application context, and closeInstance clears it so the next getInstance starts fresh. The
 * overrides supply the table list (c), the combined indexes (e), the file name (a), the schema
 * version (b) and the upgrade steps. SquidOpenHelper forwards the create and upgrade events, and
 * WrappedDatabase turns each interface call into a call on the SQLCipher database. One static lock
 * is shared by creation, closing and resetData.
 */
package me.welretor.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.e.a.a.d_2;
import com.e.a.b.k;
import com.e.a.b.u;
import com.e.a.b.v;

import me.welretor.AppPreferences;
import me.welretor.config.ConfigKey;
import me.welretor.db.tables.AttendeeScanTable;
import me.welretor.db.tables.CollateralTable;
import me.welretor.db.tables.MeetingTable;
import me.welretor.db.tables.NotesTable;
import me.welretor.db.tables.ProductTable;
import me.welretor.db.tables.TargetedOfferTable;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteProgram;
import net.sqlcipher.database.SQLiteStatement;

public class AppDatabase extends d_2 {

    private static final String logTag = ClassNames.getClassName(AppDatabase.class);
    /**
     * Guards the instance field for getInstance and closeInstance and also serializes resetData,
     * so a reset cannot overlap a creation or close done under the lock.
     */
    private static final Object lock = new Object();
    /**
     * Always the application context, because getInstance passes getApplicationContext(). The
     * upgrade reads the user id through it, and resetData reads the config flag through it.
     */
    private Context context;

    /**
     * The field is volatile so that the unlocked read in getInstance sees a fully built object.
     * The lint suppression concerns holding a Context, and that Context is the application
     * context.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AppDatabase instance = null;

    private AppDatabase(final Context context) {
        super(context);
        this.context = context;
    }

    public static AppDatabase getInstance(final Context context) {
        // Double-checked locking: the common path reads the volatile field once without locking.
        // Only a null result enters the lock, where the check is repeated so two racing callers
        // still create one instance.
        AppDatabase current = instance;
        if (current != null) {
            return current;
        }
        synchronized (AppDatabase.lock) {
            if (instance == null) {
                // Uses the application context so the singleton never keeps an Activity or other
                // short-lived context alive.
                instance = new AppDatabase(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * simple fast way to confirm this db (and squid) is not fundamentally broken
     */
    public static boolean open(final Context context) {
        try {
            // Returns true only when neither building the instance nor its inherited f() throws.
            // Any exception is logged with its message and turned into false instead of
            // propagating.
            getInstance(context).f();
            return true;
        } catch (Exception e) {
            Logger.error(AppDatabase.logTag, "Failed to open db: " + e.getMessage());
            return false;
        }
    }

    /**
     * <p>Gracefully close the database. Once finished, the instance is
     * cleared.</p>
     */
    public static void closeInstance() {
        synchronized (AppDatabase.lock) {
            if (instance != null) {
                try {
                    // A failure while closing is only logged. The field is still cleared
                    // afterwards, so the next getInstance builds a new instance rather than
                    // returning the old one.
                    instance.h();
                } catch (Exception e) {
                    Logger.error(AppDatabase.logTag, "Error closing squid db instance: " + e.getLocalizedMessage());
                }
            }
            instance = null;
        }
    }

    public void resetData() {
        // With DELETE_NOTES_ON_LOGOUT on, only the inherited j() runs. Otherwise each table from
        // c() except notes gets b then a, in the order Product, Collateral, AttendeeScan,
        // TargetedOffer, Meeting.
        synchronized (lock) {

            if (CloudConfigFileManager.isFlagEnabled(context, ConfigKey.DELETE_NOTES_ON_LOGOUT)) {
                j();
            } else {
                // Clear every table except the notes table.
                for (v table : c()) {
                    // Comparing by identity works because each table object is a single static
                    // field.
                    if (table != NotesTable.table) {
                        b(table);
                        a(table);
                    }
                }
            }
        }
    }

    @Override
    protected v[] c() {

        // Six tables in a fixed order. resetData walks this array, so a table left out here is
        // skipped by its loop.
        return new v[]{
                ProductTable.table,
                CollateralTable.table,
                NotesTable.table,
                AttendeeScanTable.table,
                TargetedOfferTable.table,
                MeetingTable.table,
        };
    }

    @Override
    protected k[] e() {
        // Joins the six getIndexes() results through nested pairwise addAll calls. The result
        // follows the same table order as c(): Product, Collateral, Notes, AttendeeScan,
        // TargetedOffer, Meeting.
        return (k[]) org.apache.commons.lang3.ArrayUtils.addAll(
                (k[]) org.apache.commons.lang3.ArrayUtils.addAll(ProductTable.getIndexes(), CollateralTable.getIndexes()),
                (k[]) org.apache.commons.lang3.ArrayUtils.addAll(
                        (k[]) org.apache.commons.lang3.ArrayUtils.addAll(NotesTable.getIndexes(), AttendeeScanTable.getIndexes()),
                        (k[]) org.apache.commons.lang3.ArrayUtils.addAll(TargetedOfferTable.getIndexes(), MeetingTable.getIndexes())
                )
        );
    }

    @Override
    protected boolean a(com.e.a.a.a.d_2 db, int oldVersion, int newVersion) {

        // An upgrade from exactly 80210 to 90000 only adds the notes user id column and returns at
        // once, skipping the per-table calls below. Every other version pair falls through.
        if (newVersion == 90000 && oldVersion == 80210) {
            String userId = AppPreferences.getUserId(context);
            // Quote the user id as an SQL string literal
            String defaultUserId = userId == null ? "''" : "'" + userId.replace("'", "''") + "'";
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, so
            // every existing note row receives the current user's id.
            String alterQuery = "ALTER TABLE " + NotesTable.table.d() + " ADD COLUMN " + NotesTable.userId.d() + " TEXT NOT NULL DEFAULT " + defaultUserId;
            db.a(alterQuery);
            return true;
        }

        // Any target above 60000 calls a() on each of the six tables, in c() order, unless the
        // 80210 branch returned first. For example, 70000 to 90000 runs these six calls and
        // nothing else.
        if (newVersion > 60000) {
            a(ProductTable.table);
            a(CollateralTable.table);
            a(NotesTable.table);
            a(AttendeeScanTable.table);
            a(TargetedOfferTable.table);
            a(MeetingTable.table);
        }

        // Only source versions from 60001 to 61700 also get a() on the notes applicationId column,
        // after the table calls. For example, 61000 to 90000 makes seven calls, while 61701 to
        // 90000 makes six.
        if (oldVersion > 60000 && oldVersion <= 61700) {
            a(NotesTable.applicationId);
        }

        // Every path returns true.
        return true;
    }

    @Override
    protected void a(d_2.a_2 exception) {
        // Logs the exception with its stack trace, then calls the inherited j(), which is the same
        // call resetData makes when notes are deleted on logout.
        Logger.error(AppDatabase.logTag, exception.getMessage(), exception);
        j();
    }

    @Override
    protected com.e.a.a.a.e_2 a(Context context, String name, d_2.b_2 callbacks, int version) {
        // Passes the callbacks through to the SQLCipher-based helper so that its create and
        // upgrade events reach them.
        return new SquidOpenHelper(context, name, callbacks, version);
    }

    @Override
    public String a() {
        return "DDSquidDatabase.db";
    }

    @Override
    protected int b() {
        // The 80210 upgrade branch checks newVersion against this same value, 90000.
        return 90000;
    }

    /**
     * Connects SQLCipher's open helper to the callbacks interface. Each lifecycle event wraps the
     * raw database in WrappedDatabase before forwarding it.
     */
    private static class SquidOpenHelper extends EncryptedOpenHelper implements com.e.a.a.a.e_2 {

        private d_2.b_2 callback;

        SquidOpenHelper(Context context, String name, d_2.b_2 callback, int newVersion) {
            super(context, name, null, newVersion);
            this.callback = callback;
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            callback.a(new WrappedDatabase(db));
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
            callback.a(new WrappedDatabase(db), oldVersion, newVersion);
        }

        @Override
        public com.e.a.a.a.d_2 a() {
            // getWritableDb throws when the key store has no key, so this fails before any wrapper
            // is built.
            final SQLiteDatabase db = getWritableDb();
            return new WrappedDatabase(db);
        }

    }

    /**
     * Forwards every interface call to the one SQLCipher database it wraps, and keeps no state
     * besides that reference.
     */
    private static class WrappedDatabase implements com.e.a.a.a.d_2 {

        private SQLiteDatabase database;

        WrappedDatabase(SQLiteDatabase database) {
            this.database = database;
        }

        @Override
        public void a() {
            database.beginTransaction();
        }

        @Override
        public void b() {
            database.endTransaction();
        }

        @Override
        public void a(String sql) throws com.e.a.a.a.b_2 {
            try {
                database.execSQL(sql);
            } catch (SQLException e) {
                // SQLCipher's SQLException is wrapped in the b_2 declared by the interface, with
                // the original passed to its constructor.
                throw new com.e.a.a.a.b_2(e);
            }
        }

        @Override
        public boolean c() {
            return database.inTransaction();
        }

        @Override
        public long a(String table, String nullColumnHack, ContentValues values) {
            // insertOrThrow throws on a failed insert, while the overload below takes a conflict
            // algorithm and reports the outcome through its return value.
            return database.insertOrThrow(table, nullColumnHack, values);
        }

        @Override
        public long a(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
            return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        }

        @Override
        public boolean d() {
            return this.database.isOpen();
        }

        @Override
        public Cursor a(String query, Object[] selectionArgs) {
            return database.rawQuery(query, selectionArgs);
        }

        @Override
        public void e() {
            this.database.setTransactionSuccessful();
        }

        @Override
        public void f() {
            this.database.close();
        }

        private static void bindArgs(SQLiteProgram program, Object[] args) {
            // A null argument array leaves the statement with nothing bound.
            if (args == null) return;

            // SQLite parameter indexes start at 1, so index i binds args[i - 1], and each value
            // passes through u.a before binding.
            for (int i = 1; i <= args.length; i++) {
                Object o = u.a(args[i - 1]);
                DatabaseUtils.bindObjectToProgram(program, i, o);
            }
        }

        @Override
        public String b(String sql, Object[] args) {
            SQLiteStatement statement = null;
            // Returns the first column of the first result row as a string. The finally block
            // closes the compiled statement whether the query succeeds or throws.
            try {
                statement = database.compileStatement(sql);
                bindArgs(statement, args);
                return statement.simpleQueryForString();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }

        @Override
        public int c(String sql, Object[] args) {
            SQLiteStatement statement = null;
            try {
                statement = database.compileStatement(sql);
                bindArgs(statement, args);
                // Returns the number of rows changed. As in b, the statement is closed in finally
                // even on failure.
                return statement.executeUpdateDelete();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }

        @Override
        public void b(String sql) {
            // Compiles sql and closes the statement straight away without running it. A compile
            // failure still reaches the caller, because the catch rethrows the same throwable.
            try {
                SQLiteStatement statement = database.compileStatement(sql);
                if (statement != null) {
                    statement.close();
                }
            } catch (Throwable e) {
                throw e;
            }
        }

        @Override
        public Object h() {
            // Exposes the raw SQLCipher database, typed as Object, to callers of the interface.
            return this.getDatabase();
        }

        public SQLiteDatabase getDatabase() {
            return this.database;
        }
    }

}

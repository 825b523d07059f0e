/*
 * Opens the SQLCipher database only with the key held in CryptKeyStore, and turns off SQLCipher's
 * memory-wipe setting the first time a database is handed out. Each accessor first checks that a
 * key exists, then opens through SQLiteOpenHelper with that key, then passes the result through
 * disableMemoryWipe. Both accessors are synchronized, so the one-time flag is read and cleared by
 * one thread at a time.
 */
package me.welretor.db;

import android.content.Context;

import me.welretor.util.CryptKeyStore;
import me.welretor.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Provides a base class with SQLCipher encryption functionality
 * that depends on a password from the key store.
 *
 */
public abstract class EncryptedOpenHelper extends SQLiteOpenHelper {

    /**
     * Tracked per helper instance, and true until the first database passes through
     * disableMemoryWipe.
     */
    private boolean needsMemoryWipeDisable = true;

    // ====================================================================================
    // Constructor
    // ====================================================================================

    public EncryptedOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    // ====================================================================================
    // Public methods
    // ====================================================================================

    public synchronized SQLiteDatabase getReadableDb() {
        // Throws a RuntimeException before touching the database when no key is stored, so nothing
        // is opened without a key.
        checkPassword();
        return disableMemoryWipe(super.getReadableDatabase(CryptKeyStore.getKey()));
    }

    public synchronized SQLiteDatabase getWritableDb() {
        checkPassword();
        return disableMemoryWipe(super.getWritableDatabase(CryptKeyStore.getKey()));
    }


    // ====================================================================================
    // Internal methods
    // ====================================================================================

    private void checkPassword() {
        if (!CryptKeyStore.hasKey()) {
            throw new RuntimeException("password is null or empty");
        }
    }

    private SQLiteDatabase disableMemoryWipe(SQLiteDatabase db) {
        if (needsMemoryWipeDisable) {
            try {
                // Turn off SQLCipher's memory wipe security feature; this is done only once.
                db.execSQL("PRAGMA cipher_memory_security = OFF;");

            } catch (Exception e) {
                Logger.error("DDSQLiteOpenHelper", "Error disabling the memory wipe security feature", e);
            }
            needsMemoryWipeDisable = false;
        }
        return db;
    }
}

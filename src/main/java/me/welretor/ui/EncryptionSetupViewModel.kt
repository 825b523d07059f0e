/*
 * Decides at startup whether the app's encrypted stores can be opened with a key held in the
 * Android keystore, and publishes the answer as a Boolean LiveData. PasswordLiveData starts the
 * work as soon as it is built, launching it on the view model as its coroutine scope. It first
 * renames an older stored wrapped key, then gets the password from the companion's getPassword,
 * installs it in CryptKeyStore and tries to open the databases. If that fails, it runs SqlCipher's
 * migration on each database file through MigrationHook and tries once more, clearing the key if
 * it still fails.
 */
package me.welretor.ui

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Base64
import androidx.lifecycle.LiveData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.SessionHolder
import me.welretor.db.AppDatabase
import me.welretor.db.dao.DatabaseHelper
import me.welretor.security.KeyStoreManager
import me.welretor.util.CoroutineViewModel
import me.welretor.util.CryptKeyStore
import me.welretor.util.Logger
import me.welretor.util.prefs.DdSharedPreferences
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook

internal class EncryptionSetupViewModel(application: Application) : CoroutineViewModel(application) {

    /**
     * The view model itself is the scope, so loading runs in a coroutine launched on it, and the
     * value stays null until that coroutine sets true or false.
     */
    val passwordLiveData: LiveData<Boolean> = PasswordLiveData(getApplication(), this)

    /**
     * Runs `PRAGMA cipher_migrate` once the database is keyed and records
     * a successful migration (result 0) in [result].
     */
    private class MigrationHook(private val result: Ref.BooleanRef) : SQLiteDatabaseHook {
        override fun postKey(database: SQLiteDatabase) {
            val cursor = database.rawQuery("PRAGMA cipher_migrate", null)
            cursor?.use {
                if (it.moveToFirst()) {
                    // If no row comes back, the result keeps its default of false.
                    result.element = it.getInt(0) == 0
                }
            }
        }

        override fun preKey(database: SQLiteDatabase) {
        }
    }

    class PasswordLiveData(
        private val context: Context,
        private val scope: CoroutineScope
    ) : LiveData<Boolean>() {

        init {
            load()
        }

        private fun load() {
            scope.launch {
                // All blocking keystore, preference and database work runs on IO, and the value is
                // set only after withContext returns.
                val result = withContext(Dispatchers.IO) {
                    val start = System.currentTimeMillis()

                    migratePreferences()

                    var canDecrypt = false
                    // A null password, from any keystore failure, skips every open attempt and
                    // yields false.
                    getPassword(context)?.let {
                        CryptKeyStore.setKey(it)

                        canDecrypt = canDecryptDatabases()
                        if (!canDecrypt) {
                            CryptKeyStore.clearKey()
                        }
                    }

                    // If the work took 120 ms, maxLoad is 180 and the delay adds 180 ms; if it
                    // took 450 ms, maxLoad is -150 and delay returns at once.
                    val maxLoad = 300L - (System.currentTimeMillis() - start)

                    // Wait out the rest of a 300 ms minimum load time.
                    kotlinx.coroutines.delay(maxLoad)

                    canDecrypt
                }
                value = result
            }
        }

        /**
         * Moves a stored key whose name ends in `_ddsk` to the current key name.
         */
        private fun migratePreferences() {
            val sharedPreferences = CryptKeyStore.getPrefs(context)

            // An entry under the current name wins, so an older entry never overwrites it.
            if (sharedPreferences.contains("me.dd.wowoiw3lkvklsdfal_ddsk")) {
                return
            }

            // Only the first key with the suffix is moved; any others are left in place.
            for (key in sharedPreferences.all.keys) {
                if (key.endsWith("_ddsk")) {
                    val value = sharedPreferences.getString(key, "")
                    sharedPreferences.edit()
                        .putString("me.dd.wowoiw3lkvklsdfal_ddsk", value)
                        .remove(key)
                        .apply()
                    break
                }
            }
        }

        @Suppress("TooGenericExceptionCaught")
        private suspend fun tryDecryptingDatabases(): Boolean = coroutineScope {
            // Preferences that have not been migrated count as a failure, and no database is
            // opened.
            if (!DdSharedPreferences.isMigrated(context)) {
                return@coroutineScope false
            }

            // Preferences are enabled and the session reloaded before either database is opened.
            DdSharedPreferences.setEnabled(true)

            SessionHolder.getInstance(context).reloadSession()

            // Both opens run in parallel. If the first fails, false is returned, but
            // coroutineScope still waits for the second job to finish.
            val tryOpenFlockDb = async(Dispatchers.IO) {
                DatabaseHelper.tryOpen(context)
            }

            val tryOpenSquidDb = async(Dispatchers.IO) {
                AppDatabase.open(context)
            }

            if (!tryOpenFlockDb.await()) {
                return@coroutineScope false
            }

            tryOpenSquidDb.await()
        }

        @Suppress("TooGenericExceptionCaught")
        private suspend fun canDecryptDatabases(): Boolean = coroutineScope {
            if (tryDecryptingDatabases()) {
                return@coroutineScope true
            }

            // Upgrade the databases to SqlCipher 4, then try again.
            if (!upgradeSqlCipherToV4(CryptKeyStore.getKey())) {
                return@coroutineScope false
            }

            tryDecryptingDatabases()
        }

        /**
         * The preferences store is migrated as a database file too, along with the two databases.
         */
        private fun getDatabaseNames() = arrayOf("Flock_DB", "DDSquidDatabase.db", "DDSharedPrefs")

        /**
         * Upgrades every database to SqlCipher 4 in parallel.
         * Returns false as soon as one of them fails.
         */
        private suspend fun upgradeSqlCipherToV4(password: CharArray): Boolean =
            coroutineScope {
                val deferredList = mutableMapOf<String, Deferred<Boolean>>()
                // Each name gets its own IO job, so all three migrations run at once.
                getDatabaseNames().forEach { databaseName ->
                    deferredList[databaseName] = async(Dispatchers.IO) {
                        tryOpenDatabase(databaseName, password)
                    }
                }

                if (deferredList.isEmpty()) {
                    return@coroutineScope true
                }

                // Results are awaited in insertion order, and the first failure returns false
                // after its error is logged.
                deferredList.forEach { (databaseName, upgraded) ->
                    val isUpgraded = upgraded.await()
                    if (isUpgraded) {
                        Logger.info("EncryptionSetupViewModel", "Successfully upgraded database '$databaseName' to SqlCipher 4")
                    } else {
                        Logger.error("EncryptionSetupViewModel", "Failed to upgrade database '$databaseName' to SqlCipher 4")
                    }
                    if (!isUpgraded) {
                        return@coroutineScope false
                    }
                }

                return@coroutineScope true
            }

        private fun tryOpenDatabase(databaseName: String, password: CharArray): Boolean {
            val success = Ref.BooleanRef()
            var db: SQLiteDatabase? = null
            try {
                val databaseFile = context.getDatabasePath(databaseName)
                db = SQLiteDatabase.openOrCreateDatabase(
                    databaseFile.path,
                    password,
                    null,
                    MigrationHook(success)
                )
            } catch (ex: Exception) {
                Logger.error("EncryptionSetupViewModel", "Error migrating database", ex)
            }

            try {
                // Close is attempted even after a failed open, when db is still null.
                db?.close()
            } catch (ex: Exception) {
                Logger.error("EncryptionSetupViewModel", "Error closing database", ex)
            }

            return success.element
        }
    }

    companion object {

        fun getPassword(context: Context): CharArray? {
            return try {
                val keyStore = KeyStoreManager(context)
                // A stored wrapped key is reused only when the alias exists and the preferences
                // also hold that key. Otherwise any existing alias is deleted, and a new wrapped
                // key is generated and stored.
                val invalidatedEncryptedKey = keyStore.hasKey("ddapp")
                val encryptedKey: String = if (invalidatedEncryptedKey && hasStoredKey(context)) {
                    getStoredKey(context)
                } else {
                    if (invalidatedEncryptedKey) {
                        keyStore.deleteKey("ddapp")
                    }
                    val newKey = keyStore.generateWrappedKey("ddapp")
                    storeKey(context, newKey)
                    newKey
                }

                // The unwrapped key bytes are Base64-encoded without line breaks, and those
                // characters become the database password.
                val key = keyStore.decryptKey("ddapp", encryptedKey)
                val encodedKey = Base64.encodeToString(key.encoded, Base64.NO_WRAP)
                encodedKey.toCharArray()
            } catch (ex: Exception) {
                // Any exception, from the keystore or from preferences, turns into a null
                // password.
                null
            }
        }

        fun hasStoredKey(context: Context): Boolean {
            // The empty default from getStoredKey stands for no stored key.
            return getStoredKey(context).isNotEmpty()
        }

        fun getStoredKey(context: Context): String {
            return CryptKeyStore.getPrefs(context).getString("me.dd.wowoiw3lkvklsdfal_ddsk", "")!!
        }

        @SuppressLint("ApplySharedPref")
        fun storeKey(context: Context, key: String) {
            CryptKeyStore.getPrefs(context)
                .edit()
                .putString("me.dd.wowoiw3lkvklsdfal_ddsk", key)
                .commit()
        }
    }
}

/*
 * Checks that both app databases depend on the key held by CryptKeyStore. Without a key,
 * DatabaseHelper's writable database throws "password is null or empty", and both
 * DatabaseHelper.tryOpen and AppDatabase.open return false. After setKey, both open and their
 * files exist under the app's database path. The keyless checks must come first, since the key is
 * set through a static call and stays set for the rest of the test.
 */
package me.welretor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.StandInServerRule;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.util.CryptKeyStore;

@RunWith(RobolectricTestRunner.class)
public class EncryptedOpenHelperTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void bothDatabasesOpenWithTheKeyAndRefuseWithoutIt() {
        Context context = ApplicationProvider.getApplicationContext();
        try {
            DatabaseHelper.getInstance(context).getWritableDb();
            // Reached only if no exception was thrown, which fails the test.
            fail("opened without a key");
        } catch (RuntimeException e) {
            assertEquals("password is null or empty", e.getMessage());
        }
        assertFalse(DatabaseHelper.tryOpen(context));
        assertFalse(AppDatabase.open(context));

        CryptKeyStore.setKey("test-key".toCharArray());
        assertTrue(DatabaseHelper.tryOpen(context));
        assertTrue(AppDatabase.open(context));
        // The file checks confirm that the successful opens created the database files on disk.
        assertTrue(context.getDatabasePath("Flock_DB").exists());
        assertTrue(context.getDatabasePath("DDSquidDatabase.db").exists());
    }
}

package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import me.welretor.AppDriver;
import me.welretor.AppPreferences;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.WelreTorApplication;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.security.KeyStoreManager;
import me.welretor.ui.onboarding.SignInEnterEmailActivity;
import me.welretor.util.CryptKeyStore;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Database encryption on the start path: the key the app makes opens its two databases, and no
 * other; a key that no longer opens them ends the start with DecryptionFailedDialog, whose way out
 * clears them: the next start is at sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class EncryptionTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void theDatabasesOpenWithTheAppsKeyOnly() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        // These are the two databases the app encrypts with the same key.
        for (String name : new String[] {"Flock_DB", "DDSquidDatabase.db"}) {
            String path = main.getDatabasePath(name).getPath();
            // The app's key must open each file. Closing it releases the file before the wrong key
            // is tried on it.
            SQLiteDatabase.openOrCreateDatabase(path, CryptKeyStore.getKey(), null, null).close();
            // A refused wrong key shows the file is really encrypted and not just accepting any
            // key.
            assertThrows(SQLiteException.class, () -> SQLiteDatabase.openOrCreateDatabase(path, "another key".toCharArray(), null, null));
        }
    }

    @Test
    public void aKeyThatNoLongerOpensTheDatabasesLeadsBackToSignIn() throws Exception {
        MainTabActivity main = app.toMainScreen("frank@example.com", "frank-pass");
        // the device's key store loses the app's key (a new screen lock, say), and the app starts again
        app.screen.pause().stop().destroy();
        // The alias "ddapp" is removed from the device key store, the way a new screen lock would
        // remove it.
        new KeyStoreManager(main).deleteKey("ddapp");
        // The app's state and its cached key are dropped so the next start cannot reuse anything
        // loaded with the old key.
        WelreTorApplication.getInstance().resetState();
        CryptKeyStore.clearKey();
        Activity setup = app.start();
        assertEquals(EncryptionSetupActivity.class, setup.getClass());
        // The setup screen tries the key asynchronously, so the failure dialog is polled for.
        AppDriver.waitFor("the decryption failed", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.findText(dialog.getWindow().getDecorView(), setup.getString(R.string.decryption_failed_dialog_msg)) != null);
        // its one way out closes the start
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.finished(setup);
        AppDriver.closes(app.flow.get());
        // The way out leaves no key behind.
        assertNull(CryptKeyStore.getKey());
        // the next start is at sign-in, with none of frank's data left (the start's metrics are anonymous)
        Activity signIn = app.start();
        assertEquals(SignInEnterEmailActivity.class, signIn.getClass());
        // The checks wait for the start's jobs, so a job still holding frank's id would show up in
        // them.
        AppDriver.waitFor("the start's jobs", JobSchedulerStandIn::idle);
        assertFalse(AppPreferences.hasUserId(signIn));
        // The store answers with an empty token when no credentials are saved.
        assertEquals("", new SharedPrefCredentialStore(signIn).getCredentials().getAccessToken());
        // dan signs in, and the event's data shows again
        MainTabActivity again = app.toMainScreen("dan@example.com", "dan-pass");
        // After the databases are cleared, the agenda can only come from dan's own sync.
        AppDriver.waitFor("the agenda's sessions", () -> AppDriver.texts(again.findViewById(R.id.root_container)).contains("Opening Keynote"));
    }
}

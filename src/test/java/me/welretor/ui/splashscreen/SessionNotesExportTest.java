/*
 * Sets up what an older install left behind, starts the app and answers the splash screen's
 * dialogs. Each test then checks the file written, that the old database is gone, and that sign-in
 * follows. Each test puts its answers in atSplash before calling app.start(), and the AppDriver
 * callback passes any splash screen to it. answer waits for a dialog by its fragment tag, taps a
 * button and waits for the dialog to close. That last wait lets the same tag be answered again
 * when the dialog comes back.
 */
package me.welretor.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.ui.onboarding.SignInEnterEmailActivity;

/**
 * The splash screen's export of session notes before the upgrade from an older version: what
 * that version left on the device is its version in the STATE preferences and its notes database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class SessionNotesExportTest {

    private final StandInServerRule server = new StandInServerRule();
    // Set by each test before it starts the app; it is null until then.
    private Consumer<FragmentActivity> atSplash;
    private final AppDriver app = new AppDriver(screen -> {
        if (screen instanceof SplashScreenActivity) {
            atSplash.accept((FragmentActivity) screen);
        }
    });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    private final Context context = ApplicationProvider.getApplicationContext();
    // The file the picker is made to return; the tests read it back or check that it exists.
    private final File exported = new File(context.getFilesDir(), "notes.txt");
    // Created in the setup, this database must no longer exist once the upgrade has run.
    private final File database = context.getDatabasePath("DDSquidDatabase.db");

    /** Version 8.0's version code in the STATE preferences, and a note in its (unencrypted) database. */
    @Before
    public void installedOlderVersion() {
        // 80000 is the version code the old install left behind. commit writes it at once, before
        // the app can read it.
        context.getSharedPreferences("STATE", Context.MODE_PRIVATE).edit().putLong("appVersion", 80000).commit();
        // The databases folder may not exist yet, and openOrCreateDatabase needs it.
        database.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(database, null);
        db.execSQL("CREATE TABLE notes(_id INTEGER PRIMARY KEY AUTOINCREMENT, sessionID TEXT NOT NULL, userId TEXT NOT NULL,"
                + " title TEXT, content TEXT, updatedAt TEXT, applicationId TEXT, unique (sessionID, userId) on conflict replace)");
        // One note, with updatedAt in milliseconds. The value falls at noon UTC on the day the
        // export prints, so that date holds in any zone within twelve hours of UTC.
        db.execSQL("INSERT INTO notes(sessionID, userId, title, content, updatedAt) VALUES ('2001', '1001', 'Opening Keynote', 'Ask about the roadmap', '1779969600000')");
        // The database's user version matches the stored version code.
        db.setVersion(80000);
        db.close();
    }

    @Test
    public void exportsTheNotesToTheFileChosenBeforeTheUpgrade() throws Exception {
        atSplash = splash -> {
            // the user exports; the device's file picker hands back the file chosen
            answer(splash, "ExportSessionNotesDialogFragment", DialogInterface.BUTTON_POSITIVE);
            Intent picker = shadowOf(splash).getNextStartedActivity();
            // The export asks the platform's document picker to create a file.
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
            shadowOf(splash).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        };
        assertEquals(SignInEnterEmailActivity.class, app.start().getClass());
        // Each note is written as a title line, a notes line and a date line, followed by a dashed
        // separator.
        assertEquals("Title: Opening Keynote\nNotes: Ask about the roadmap\nLast edited: 2026-05-28\n"
                + "----------------------------------------\n", new String(Files.readAllBytes(exported.toPath())));
        assertFalse(database.exists());
        // the upgrade runs once: the next start goes straight on
        atSplash = splash -> { };
        // With the callback doing nothing, this start must still reach sign-in.
        assertEquals(SignInEnterEmailActivity.class, app.start().getClass());
    }

    @Test
    public void exportsTheNotesWhenTheSplashScreenIsRecreatedWhileThePickerIsOpen() throws Exception {
        atSplash = splash -> {
            answer(splash, "ExportSessionNotesDialogFragment", DialogInterface.BUTTON_POSITIVE);
            Intent picker = shadowOf(splash).getNextStartedActivity();
            // e.g. the device turns while the user picks the file
            app.screen.recreate();
            // The result goes to the recreated splash screen, which is now app.screen's activity,
            // since the one that started the picker is gone.
            shadowOf(app.screen.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        };
        assertEquals(SignInEnterEmailActivity.class, app.start().getClass());
        assertTrue(exported.exists());
        assertFalse(database.exists());
    }

    @Test
    public void aPickerLeftWithoutAFileAsksAgainAndTheNotesMayBeDropped() {
        atSplash = splash -> {
            answer(splash, "ExportSessionNotesDialogFragment", DialogInterface.BUTTON_POSITIVE);
            // A cancelled picker hands back no data.
            shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            // The export dialog comes back under the same tag. Declining it brings up a
            // confirmation, and confirming that drops the notes.
            answer(splash, "ExportSessionNotesDialogFragment", DialogInterface.BUTTON_NEGATIVE);
            answer(splash, "CancelSessionNotesExportConfirmationDialogFragment", DialogInterface.BUTTON_POSITIVE);
        };
        assertEquals(SignInEnterEmailActivity.class, app.start().getClass());
        // Nothing was written, yet the old database is still removed.
        assertFalse(exported.exists());
        assertFalse(database.exists());
    }

    /** Waits for the splash screen's dialog of that tag and taps its button. */
    private static void answer(FragmentActivity splash, String tag, int button) {
        // The fragment can be added before its dialog exists, so both are waited for.
        AppDriver.waitFor(tag, () -> splash.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        ((AlertDialog) ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()).getButton(button).performClick();
        // Waiting for the fragment to go keeps a later answer for the same tag from finding this
        // closed dialog.
        AppDriver.waitFor(tag + " closed", () -> splash.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }
}

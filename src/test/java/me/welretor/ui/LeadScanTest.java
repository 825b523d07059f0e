/*
 * Drives the app in Robolectric through lead scanning and checks each step against the rows the
 * StandInServerRule's server holds. openScanner signs in as carol, opens the Leads tab and waits
 * for the badge ids to load. scan feeds a code to the scanner view, open builds the screen the
 * last intent named, and dialog finds a dialog fragment by tag, so each step of a test follows
 * from the one before it. scan and open are public static because AttendeeScanTest and
 * BadgeAndQrCodeTest use them too.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.kcwmh.walmartevents.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;


/**
 * Lead scanning from the Leads tab, as the exhibitor carol: a scanned badge becomes a lead on the
 * server, its details show the attendee, a note reaches the server, and the lead list shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class LeadScanTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    // RuleChain runs the outer rule first and ends it last, so the server is up before the
    // AppDriver rule starts and outlives it.
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void aScannedBadgeBecomesALeadWithANoteAndShowsInTheList() {
        LeadScannerActivity scanner = openScanner();
        scan(scanner.findViewById(R.id.lead_scanner_view), "dd://A-1001");

        // the scanned lead opens at once
        assertEquals(LeadDetailsFragmentActivity.class, open(scanner).getClass());
        // The lead reaches the server in the background, so this polls until the Leads table holds
        // exactly one row.
        AppDriver.waitFor("the lead on the server", () -> server.server().rows("Leads").size() == 1);
        JsonObject lead = server.server().rows("Leads").get(0);
        // OwnerId 1003 is carol, the signed-in exhibitor who scanned the badge.
        assertEquals("1003", lead.get("OwnerId").getAsString());
        assertEquals("1001", lead.getAsJsonObject("LeadUser").get("Id").getAsString());

        AppDriver.click(scanner, R.id.explore_leads_button);
        Activity list = open(scanner);
        ListView rows = list.findViewById(R.id.base_list_list);
        // Each poll lays the list out again, because rows appear as children only after a layout
        // pass.
        AppDriver.waitFor("the lead in the list", () -> {
            AppDriver.layout(list);
            return AppDriver.texts(rows).contains("Alice Attendee");
        });
        // The list holds only this lead, so the first row at position 0 is the one that was
        // scanned.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        Activity details = open(list);
        // getText returns a CharSequence, so contentEquals compares it by content with the
        // expected name.
        AppDriver.waitFor("the lead's attendee", () -> "Alice Attendee".contentEquals(text(details, R.id.user_name)));

        AppDriver.click(details, R.id.lead_details_add_note_button);
        AlertDialog note = (AlertDialog) dialog(details, "NoteDialogFragment");
        ((TextView) note.findViewById(R.id.rating_dialog_comment)).setText("Wants a demo");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the Notes field to exist, because reading it earlier would return null and
        // fail with an exception instead of a clear timeout.
        AppDriver.waitFor("the note on the server", () -> server.server().rows("Leads").get(0).has("Notes"));
        assertEquals("Wants a demo", server.server().rows("Leads").get(0).get("Notes").getAsString());
        // The details screen shows the saved note as well as sending it to the server.
        assertEquals("Wants a demo", text(details, R.id.note_textview).toString());
    }

    @Test
    public void aCodeThatIsNoBadgeOfTheEventAsksFirstAndAnEmptyOneIsIgnored() {
        LeadScannerActivity scanner = openScanner();
        // An empty code starts no screen at all.
        scan(scanner.findViewById(R.id.lead_scanner_view), "");
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());

        // Z-999 names no attendee of the event, so the app shows the dialog tagged
        // me.welretor.ui.LeadScannerActivity.b before going on.
        scan(scanner.findViewById(R.id.lead_scanner_view), "dd://Z-999");
        ((androidx.appcompat.app.AlertDialog) dialog(scanner, "me.welretor.ui.LeadScannerActivity.b")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the JobSchedulerStandIn is idle, so any job started by confirming has run
        // before the checks that nothing opened and no lead was stored.
        AppDriver.waitFor("the jobs", JobSchedulerStandIn::idle);
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
        assertTrue(server.server().rows("Leads").isEmpty());
    }

    /** Carol, the seed's exhibitor, opens the Leads tab and lets the app use the camera. */
    private LeadScannerActivity openScanner() {
        // Camera permission is granted before the tab opens, so the scanner screen finds it
        // already granted.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        LeadScannerActivity scanner = (LeadScannerActivity) app.openTab(app.toMainScreen("carol@example.com", "carol-pass"), "Leads");
        // Polls the UserIdentifierViewModel that is scoped to the scanner activity; a null value
        // means nothing is loaded yet, and only status DONE counts as finished.
        AppDriver.waitFor("the attendees' badge ids", () -> {
            UserIdentifierViewModel.UserIdentifierResult ids = ViewModelProviders.of(scanner)
                    .get(UserIdentifierViewModel.class).getUserIdentifierIds().getValue();
            return ids != null && ids.getStatus() == UserIdentifierViewModel.LoadStatus.DONE;
        });
        return scanner;
    }

    /** What the camera does with a code: hands it to the handler the app set on the scanner view. */
    public static void scan(ZBarScannerView view, String code) {
        Result result = new Result();
        result.setContents(code);
        result.setBarcodeFormat(BarcodeFormat.QRCODE);
        // Reads the view's private resultHandler field by reflection and calls it directly, which
        // is the same call the view makes when the camera decodes a code.
        ReflectionHelpers.<ZBarScannerView.ResultHandler>getField(view, "resultHandler").handleResult(result);
        AppDriver.waitFor("the scan", () -> true);
    }

    /** Opens the activity the screen started last. */
    public static Activity open(Activity from) {
        // peekNextStartedActivity leaves the intent in place while waiting; getNextStartedActivity
        // below then consumes it, so the next call to open sees only later intents.
        AppDriver.waitFor("a screen after " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Builds the activity that the intent's component names, with the intent attached;
            // setup() takes it through create, start and resume.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded makes the test fail instead of throwing a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static Dialog dialog(Activity screen, String tag) {
        // Waits for the fragment to be added under the tag, then returns the Dialog that the
        // DialogFragment shows.
        AppDriver.waitFor("the dialog " + tag, () -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static CharSequence text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText();
    }
}

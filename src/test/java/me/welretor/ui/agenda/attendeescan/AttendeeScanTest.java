package me.welretor.ui.agenda.attendeescan;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.LeadScanTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Attendee scans at a session, as the staff member carol: from the keynote's details, the scanned
 * badges reach the server and the scanned attendees list below the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class AttendeeScanTest {

    // The server is the outer rule, so it outlives the app driver.
    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void scannedBadgesReachTheServerAndListTheirAttendees() {
        // The camera permission is granted up front so the scanner opens without a prompt.
        Shadows.shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        Activity keynote = app.openTab(app.toMainScreen("carol@example.com", "carol-pass"), "Keynote");
        AppDriver.waitFor("the scan button", () -> {
            // The screen is laid out on each try so that newly shown views can be found.
            AppDriver.layout(keynote);
            return AppDriver.texts(keynote.findViewById(R.id.root_container)).contains("Scan attendees");
        });
        AppDriver.click(keynote, R.id.contextual_button);
        Activity scanner = LeadScanTest.open(keynote);

        // Four badges are scanned and the wait below expects three rows, so the empty scan is not
        // sent.
        LeadScanTest.scan(scanner.findViewById(R.id.attendee_scanner_view), "");
        LeadScanTest.scan(scanner.findViewById(R.id.attendee_scanner_view), "A-1001");
        // dan's badge in the form the app encodes it (AttendeeBadgeFragment)
        LeadScanTest.scan(scanner.findViewById(R.id.attendee_scanner_view), "dd://A-1004");
        // a badge the server knows no attendee for is kept as an unknown attendee
        LeadScanTest.scan(scanner.findViewById(R.id.attendee_scanner_view), "Z-999");
        AppDriver.waitFor("the scans on the server", () -> server.server().rows("Scans").size() == 3);
        // each scan goes out in a job of its own, so they may reach the server in either order
        List<JsonObject> scans = server.server().rows("Scans");
        // Only badges the server matched to an attendee carry a ScannedUser object. Z-999 does
        // not.
        List<JsonObject> known = scans.stream().filter(s -> s.has("ScannedUser") && s.get("ScannedUser").isJsonObject()).collect(Collectors.toList());
        // Sorting by user id fixes the order: 1001 (alice) comes before 1004 (dan), whatever order
        // the jobs arrived in.
        known.sort(Comparator.comparing(s -> s.getAsJsonObject("ScannedUser").get("UserId").getAsString()));
        assertEquals(2, known.size());
        // 2001 is the keynote the scans were taken from.
        assertEquals("2001", known.get(0).get("ItemId").getAsString());
        // Carol, who scanned, is user 1003.
        assertEquals("1003", known.get(0).get("ScannedBy").getAsString());
        assertEquals("1001", known.get(0).getAsJsonObject("ScannedUser").get("UserId").getAsString());
        assertEquals("1004", known.get(1).getAsJsonObject("ScannedUser").get("UserId").getAsString());

        RecyclerView list = scanner.findViewById(R.id.scanned_user_list_recycler_view);
        AppDriver.waitFor("the scanned attendees", () -> {
            AppDriver.layout(scanner);
            List<String> texts = AppDriver.texts(list);
            // The unknown badge's row shows "Attendee".
            return list.getVisibility() == View.VISIBLE && texts.contains("Alice Attendee") && texts.contains("Dan Delegate") && texts.contains("Attendee");
        });
    }
}

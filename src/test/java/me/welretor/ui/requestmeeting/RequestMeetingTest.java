package me.welretor.ui.requestmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.kcwmh.walmartevents.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A meeting with an exhibitor's staff, requested from the exhibitor's details: staff, place
 * and message, a free time of the staff member, the confirmation; a slot taken meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class RequestMeetingTest {

    private final StandInServerRule server = new StandInServerRule();
    // The screen callback does nothing here, because no screen in these tests needs handling as it
    // appears.
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    /** The first shown view under the root with an OnClickListener and the text. */
    private static View withText(View root, String text) {
        // A view matches only if it is visible, the text is among its texts, and it has a click
        // listener or an AdapterView parent. List items have no listener of their own because
        // their clicks go through the list. The visibility test covers only this view, so the
        // children of a hidden group are still searched below.
        if (root.getVisibility() == View.VISIBLE && AppDriver.texts(root).contains(text)
                && (root.hasOnClickListeners() || root.getParent() instanceof android.widget.AdapterView)) {
            return root;
        }
        // The search is depth-first in child index order, so the first match found wins. Null
        // means no view anywhere under root qualifies.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity screen, String text) {
        AppDriver.layout(screen);
        View view = withText(screen.findViewById(R.id.root_container), text);
        // On failure, the message lists every text under the root, which shows what the screen
        // held instead.
        assertTrue(text + " in " + AppDriver.texts(screen.findViewById(R.id.root_container)), view != null);
        // An AdapterView item is clicked through its list, with its position, so the list's item
        // click listener runs; the id passed is 0.
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        // Runs whatever the click posted to the main looper before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the Exhibitors tab: Acme Devices, then its request meeting button, then Carol and a message. */
    private Activity requestWithCarol() {
        // Signs in as AppDriver.EMAIL with alice-pass and opens the Exhibitors tab. The list loads
        // from the server after that, hence the wait.
        Activity list = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Exhibitors");
        AppDriver.waitFor("the exhibitors", () -> {
            AppDriver.layout(list);
            return AppDriver.texts(list.getWindow().getDecorView()).contains("Acme Devices");
        });
        click(list, "Acme Devices");
        Activity details = app.opens(list);
        // The exhibitor's staff arrive after the details screen opens. The details show her as
        // Carol Exhibitor, while the request screen's chooser shows her as Carol E.
        AppDriver.waitFor("the booth staff", () -> {
            AppDriver.layout(details);
            return AppDriver.texts(details.getWindow().getDecorView()).contains("Carol Exhibitor");
        });
        AppDriver.click(details, R.id.exhibitor_profile_card_request_meeting_button);
        return withCarol(app.opens(details));
    }

    /** On the request screen: Carol, a place and a message, then her free times. */
    private static Activity withCarol(Activity request) {
        // Opens the staff chooser, found by its string resource, and then picks her by her short
        // name.
        click(request, request.getString(R.string.choose_booth_staff));
        click(request, "Carol E.");
        AppDriver.layout(request);
        // The place and message inputs are the description views in the recycler's rows, taken in
        // row order: the first gets the place and the second the message. A RecyclerView has only
        // laid-out rows as children, hence the layout just before.
        List<EditText> fields = new java.util.ArrayList<>();
        RecyclerView rows = request.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View field = rows.getChildAt(i).findViewById(R.id.description);
            if (field != null) {
                fields.add((EditText) field);
            }
        }
        fields.get(0).setText("Booth A12");
        // a request with no message cannot go on
        assertFalse(shadowOf(request).getOptionsMenu().findItem(R.id.next).isEnabled());
        // Idling lets the screen react to the new message before the menu is checked again.
        fields.get(1).setText("Beacon Kit pricing");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(request).getOptionsMenu().findItem(R.id.next).isEnabled());
        shadowOf(request).clickMenuItem(R.id.next);
        shadowOf(Looper.getMainLooper()).idle();
        // Next leads to her free times, which load from the server. The 1:00 PM slot being shown
        // marks them as loaded.
        AppDriver.waitFor("Carol's free times", () -> {
            AppDriver.layout(request);
            return AppDriver.texts(request.findViewById(R.id.root_container)).contains("1:00 PM");
        });
        return request;
    }

    private List<JsonObject> carolsMeetings() {
        List<JsonObject> meetings = new java.util.ArrayList<>();
        for (JsonObject meeting : server.server().rows("Meetings")) {
            // The match is on the row's JSON text, so a MemberID of 1003 anywhere in the row
            // counts, including inside its Members array.
            if (meeting.toString().contains("\"MemberID\":\"1003\"")) {
                meetings.add(meeting);
            }
        }
        return meetings;
    }

    @Test
    public void requestsAMeetingWithTheBoothStaff() {
        Activity request = requestWithCarol();
        click(request, "1:00 PM");
        AppDriver.click(request, R.id.meeting_button);
        // One meeting of hers is already on the server, so two rows mean the request arrived;
        // get(1) is taken as the new one.
        AppDriver.waitFor("the meeting", () -> carolsMeetings().size() == 2);
        JsonObject meeting = carolsMeetings().get(1);
        assertEquals("1001", meeting.get("RequesterID").getAsString());
        assertEquals("2201", meeting.get("ExhibitorItemID").getAsString());
        assertEquals("Booth A12", meeting.get("Location").getAsString());
        assertEquals("Beacon Kit pricing", meeting.get("Description").getAsString());
        // Time is an object with a start and an end, so it is checked as JSON text. The 1:00 PM
        // slot gives 13:00 on that day.
        assertTrue(meeting.get("Time").toString().contains("2030-06-10T13:00:00"));
        // Once the request is accepted, the meeting button goes away, and its view being GONE ends
        // the test.
        AppDriver.waitFor("the pending state", () -> request.findViewById(R.id.meeting_button).getVisibility() == View.GONE);
    }

    /** The Offers tab's meet-to-redeem offer opens the request with Acme's staff; the meeting carries the offer. */
    @Test
    public void aMeetToRedeemOfferRequestsAMeetingForTheOffer() {
        Activity offers = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Offers");
        AppDriver.waitFor("the offer", () -> AppDriver.shows(offers, "A free gateway"));
        click(offers, offers.getString(R.string.meet_to_redeem_button_text));
        // The offer leads to the same request screen, so withCarol fills it in just as it does
        // after the exhibitor's details.
        Activity request = withCarol(app.opens(offers));
        click(request, "1:00 PM");
        AppDriver.click(request, R.id.meeting_button);
        AppDriver.waitFor("the meeting", () -> carolsMeetings().size() == 2);
        // 9302 is the meet-to-redeem offer, and 2201 is the same exhibitor item as in the request
        // made from the details.
        assertEquals("9302", carolsMeetings().get(1).get("OfferID").getAsString());
        assertEquals("2201", carolsMeetings().get(1).get("ExhibitorItemID").getAsString());
    }

    @Test
    public void aSlotTakenMeanwhileShowsTheError() {
        Activity request = requestWithCarol();
        click(request, "1:00 PM");
        // After the slot is picked but before the send, a meeting by member 1004 takes Carol
        // (1003) from 13:00 to 13:30, which is the chosen slot.
        server.server().put("Meetings", "{\"MeetingID\": \"9499\", \"RequesterID\": \"1004\", \"StatusID\": 0,"
                + " \"Time\": {\"StartTime\": \"2030-06-10T13:00:00Z\", \"EndTime\": \"2030-06-10T13:30:00Z\"},"
                + " \"Members\": [{\"MemberID\": \"1003\", \"InviteStatusID\": 1}]}");
        AppDriver.click(request, R.id.meeting_button);
        AppDriver.waitFor("the error", () -> {
            AppDriver.layout(request);
            return AppDriver.texts(request.findViewById(R.id.root_container))
                    .contains(request.getString(R.string.time_slot_gone_message_title));
        });
        // Her existing meeting and the one just put make two, so the failed request added no row.
        assertEquals(2, carolsMeetings().size());
    }
}

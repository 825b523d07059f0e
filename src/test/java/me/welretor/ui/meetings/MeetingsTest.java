package me.welretor.ui.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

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

/** My meetings from the Meetings tab; a meeting's details; accept, decline and cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class MeetingsTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    /** The Meetings tab, once the server's meetings show. */
    private Activity meetings() {
        Activity screen = app.openTab(app.toMainScreen(AppDriver.EMAIL, "alice-pass"), "Meetings");
        RecyclerView list = screen.findViewById(R.id.scheduledMeetings);
        // Waits for the adapter's count rather than for views; the layout that follows creates the
        // row views that open() and statusColor() walk.
        AppDriver.waitFor("the meetings", () -> list.getAdapter().getItemCount() == 3);
        AppDriver.layout(screen);
        return screen;
    }

    /** Opens the meeting of the row that shows the name. */
    private Activity open(Activity list, String name) {
        RecyclerView rows = list.findViewById(R.id.scheduledMeetings);
        // Searches only the row views that were laid out, and clicks every row that shows the
        // name; app.opens then takes the one screen that opened.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.texts(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).performClick();
            }
        }
        return app.opens(list);
    }

    /** The color of the status dot in the row that shows the name. */
    private static int statusColor(Activity list, String name) {
        RecyclerView rows = list.findViewById(R.id.scheduledMeetings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.texts(rows.getChildAt(i)).contains(name)) {
                ImageView dot = rows.getChildAt(i).findViewById(R.id.status_indicator_icon);
                // The dot's drawable is cast to GradientDrawable, and its color is read as the
                // default color of its color state list.
                return ((GradientDrawable) dot.getDrawable()).getColor().getDefaultColor();
            }
        }
        throw new AssertionError("no row " + name);
    }

    private JsonObject meeting(String id) {
        for (JsonObject meeting : server.server().rows("Meetings")) {
            if (id.equals(meeting.get("MeetingID").getAsString())) {
                return meeting;
            }
        }
        throw new AssertionError("no meeting " + id);
    }

    private int inviteStatus(String meetingId) {
        // The invite status of the first member in the meeting's Members array; in these tests it
        // is 0 before alice answers and 1 after she accepts.
        return meeting(meetingId).getAsJsonArray("Members").get(0).getAsJsonObject().get("InviteStatusID").getAsInt();
    }

    @Test
    public void listsMyMeetingsAndAcceptsAnInvite() {
        Activity list = meetings();
        List<String> shown = AppDriver.texts(list.findViewById(R.id.scheduledMeetings));
        assertTrue(shown.toString(), shown.contains("Carol Exhibitor from Acme Devices"));
        assertTrue(shown.contains("Dan Delegate from Hooli"));
        assertTrue(shown.contains("Coffee bar"));
        // each row's dot has its own status color: Carol accepted, Dan waits for alice's answer
        assertEquals(list.getColor(android.R.color.holo_green_dark), statusColor(list, "Carol Exhibitor from Acme Devices"));
        assertEquals(list.getColor(android.R.color.holo_orange_dark), statusColor(list, "Dan Delegate from Hooli"));

        Activity details = open(list, "Dan Delegate from Hooli");
        List<String> texts = AppDriver.texts(details.findViewById(R.id.root_container));
        assertTrue(texts.toString(), texts.contains("Dan D."));
        assertTrue(texts.contains("Talk about sync"));
        // As an invitee, alice's screen offers no cancel option.
        assertFalse(texts.contains(details.getString(R.string.cancel_meeting)));
        AppDriver.click(details, R.id.accept_meeting_button);
        // Waits until the server records the acceptance as status 1.
        AppDriver.waitFor("the answer", () -> inviteStatus("9402") == 1);
        // Once she has accepted, the decline button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.decline_meeting_button).getVisibility());
    }

    @Test
    public void declineNeedsAReasonAndANetworkAndCancelGoesOut() {
        Activity list = meetings();
        Activity invite = open(list, "Dan Delegate from Hooli");
        AppDriver.click(invite, R.id.decline_meeting_button);
        // Runs the queued main-thread work, so the decline form with its reason field is shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View decline = invite.findViewById(R.id.decline_meeting_button);
        // Decline stays disabled until a reason is typed.
        assertFalse(decline.isEnabled());
        AppDriver.type(invite, R.id.reasonText, "Busy then");
        assertTrue(decline.isEnabled());
        ConnectivityManager connectivity = (ConnectivityManager)
                ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored before the cancel step.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the decline shows the trouble-syncing message and the server
        // keeps status 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        decline.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppDriver.texts(invite.findViewById(R.id.root_container)).contains(invite.getString(R.string.trouble_syncing_title)));
        assertEquals(0, inviteStatus("9402"));

        // The network is restored first, or the cancellation could not reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Activity accepted = open(list, "Carol Exhibitor from Acme Devices");
        AppDriver.click(accepted, R.id.cancel_meeting);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppDriver.type(accepted, R.id.cancel_reason_text, "Cannot make it");
        AppDriver.click(accepted, R.id.cancel_meeting_button);
        // Waits until the server marks meeting 9401 with StatusID 1; the reason alice typed must
        // be stored with it.
        AppDriver.waitFor("the cancellation", () -> meeting("9401").get("StatusID").getAsInt() == 1);
        assertEquals("Cannot make it", meeting("9401").get("CancelReason").getAsString());
    }
}

/*
 * Drives the notifications screens against a local server. Each test signs in, opens a screen,
 * waits for the synced rows to appear, taps something, and then checks both the screen that opens
 * and the server's Notifications rows. Opening a notification and clear all both report back to
 * the server, so each test ends by waiting for that server state.
 */
package me.welretor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.WebTabTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The NOTIFICATIONS tab lists the user's notifications from the user sync; opening one goes to
 * its route and hides it on the server. The own profile's bell counts the unread ones; clear all
 * hides them on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class NotificationListTest {

    // The server rule is the outer one, so the server is up before the app driver starts and is
    // stopped after it ends.
    private final StandInServerRule server = new StandInServerRule();
    // The driver's per-screen callback does nothing here.
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void openingANotificationGoesToItsScreenAndHidesIt() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity screen = app.openTab(main, "Notifications");
        // Layout runs inside the wait because the list has no rows until it is laid out.
        AppDriver.waitFor("the welcome notification", () -> {
            AppDriver.layout(screen);
            return String.join(" ", AppDriver.texts(screen.findViewById(R.id.notifications_list))).contains("Welcome to StandIn Expo 2030!");
        });

        // The welcome notification is expected to be the first row.
        screen.<android.widget.ListView>findViewById(R.id.notifications_list).getChildAt(0).performClick();
        // The welcome notification's route leads to the agenda list.
        assertEquals(AgendaListFragmentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        AppDriver.waitFor("the notification hidden on the server", () -> {
            // Row 0 of the server's Notifications table is the one opened above.
            JsonObject welcome = server.server().rows("Notifications").get(0);
            return welcome.get("IsHidden").getAsBoolean();
        });
    }

    /** A route in the form the event's config uses for web tabs, dd://web?url=, opens its page. */
    @Test
    public void aWebRouteOpensItsPage() {
        MainTabActivity main = app.toMainScreen("dan@example.com", "dan-pass");
        WebTabTest.installBrowser(main);
        Activity screen = app.openTab(main, "Notifications");
        AppDriver.waitFor("the website notification", () -> {
            AppDriver.layout(screen);
            return String.join(" ", AppDriver.texts(screen.findViewById(R.id.notifications_list))).contains("The Expo's website is live");
        });

        screen.<android.widget.ListView>findViewById(R.id.notifications_list).getChildAt(0).performClick();
        // The web route opens a screen of the app first, and that screen starts the VIEW intent
        // for the page.
        Intent page = shadowOf(app.opens(screen)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://localhost:8089/", page.getDataString());
    }

    @Test
    public void theProfileCountsTheUnreadAndClearAllHidesThem() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity profile = app.openTab(main, "Profile");
        // Alice has exactly one unread notification, shown as "1" on her profile.
        AppDriver.waitFor("the unread count", () -> AppDriver.shows(profile, "1"));

        // Tapping the count opens the notification list.
        AppDriver.clickText(profile.getWindow().getDecorView(), "1");
        Activity list = app.opens(profile);
        assertTrue(shadowOf(list).getOptionsMenu().findItem(R.id.menu_clear_all).isVisible());
        shadowOf(list).clickMenuItem(R.id.menu_clear_all);
        // The main looper is idled so the menu is rebuilt before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(list).getOptionsMenu().findItem(R.id.menu_clear_all).isVisible());
        // Only user 1001's rows must be hidden; other users' notifications are not checked.
        AppDriver.waitFor("all hidden on the server", () -> server.server().rows("Notifications").stream()
                .filter(n -> n.get("UserId").getAsString().equals("1001")).allMatch(n -> n.get("IsHidden").getAsBoolean()));
        // Once all are hidden, the profile no longer shows a count.
        AppDriver.waitFor("no unread count", () -> !AppDriver.shows(profile, "1"));
    }
}

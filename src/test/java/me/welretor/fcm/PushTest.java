/*
 * Drives onboarding and then checks push handling through DDFcmService and
 * PushNotificationHandlerActivity. The first test waits for the server's Devices table to gain a
 * row for user 1001. It then delivers one message for another application id, which shows no
 * notification, and one for 701, which does. The second test taps notifications for a known route
 * and an unknown one and checks which activity each starts. deliver starts the service with a
 * payload and waits until it stops itself, so every check after it sees the message fully handled.
 */
package me.welretor.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.PushNotificationHandlerActivity;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device registers for push when onboarding ends; a push message for the current event then
 * shows a notification, one for another event does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class PushTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void theDeviceRegistersAndAPushForTheEventShowsButNotOneForAnotherEvent() {
        app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        // Registration follows the end of onboarding, so the test polls the server's rows rather
        // than asserting at once.
        AppDriver.waitFor("the device registered", () -> !server.server().rows("Devices").isEmpty());
        assertEquals("1001", server.server().rows("Devices").get(0).get("UserId").getAsString());
        NotificationManager manager = (NotificationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // ApplicationId 999 is not the current event, so the count stays 0. The message for 701
        // that follows is the one expected to show.
        deliver("{\"aps\": {\"alert\": \"Keynote moved\"}, \"ApplicationId\": \"999\", \"Route\": \"dd://agenda/101\"}");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        deliver("{\"aps\": {\"alert\": \"Keynote starts soon\"}, \"ApplicationId\": \"701\", \"Route\": \"dd://agenda/101\"}");
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Keynote starts soon", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void openingAPushGoesToItsRouteAndAnUnknownRouteToTheErrorScreen() {
        app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        assertEquals(AgendaListFragmentActivity.class.getName(), open("dd://agenda/101").getComponent().getClassName());
        assertEquals(MicroAppErrorFragmentActivity.class.getName(), open("dd://nowhere/1").getComponent().getClassName());
    }

    /** Delivers a push with the route and taps its notification; returns the screen it opens. */
    private static Intent open(String route) {
        // The alert text includes the route, so the loop below can pick this notification out from
        // any shown earlier.
        deliver("{\"aps\": {\"alert\": \"See " + route + "\"}, \"Route\": \"" + route + "\"}");
        Application context = ApplicationProvider.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // There is no break, so the last notification with matching text is the one tapped.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (("See " + route).contentEquals(shadowOf(notification).getContentText())) {
                shown = notification;
            }
        }
        // Drains activities already started, so the getNextStartedActivity call at the end returns
        // only what the handler starts.
        while (shadowOf(context).getNextStartedActivity() != null) {
            // only what the tap starts counts
        }
        // The PendingIntent's saved intent is the one a tap would deliver, so building the handler
        // activity with it stands in for the tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(PushNotificationHandlerActivity.class, tap).setup();
        return shadowOf(context).getNextStartedActivity();
    }

    /** What the push service does with a message for the app; returns once the app handled it. */
    private static void deliver(String payload) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("payload", payload);
        // startCommand(0, 1) passes flags 0 and start id 1. The service handles the message off
        // the calling thread, which is why the wait follows.
        DDFcmService service = Robolectric.buildService(DDFcmService.class, message).create().startCommand(0, 1).get();
        AppDriver.waitFor("the push handled", () -> shadowOf(service).isStoppedBySelf());
    }
}

/*
 * Signs alice in through EventSignIn, which stores the global user, then fetches the event list
 * through ApiFacade.loadSessions and waits for the answer via EventSignIn.call. It checks that the
 * one seeded event comes back with its id, name and start time.
 */
package me.welretor.api;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.StandInServerRule;
import me.welretor.WelreTorApplication;
import me.welretor.model.AppBundle;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /** The app's singletons outlive the test's Application: drop the session and databases. */

    @Test
    public void listsTheEventsOfTheSignedInUser() {
        // The event list belongs to the signed-in user, so sign-in must come first.
        EventSignIn.signIn(WelreTorApplication.getInstance(), "alice@example.com", "alice-pass");

        List<AppBundle> events = EventSignIn.call("the event list", ApiFacade::loadSessions);

        assertEquals(1, events.size());
        AppBundle event = events.get(0);
        assertEquals("701", event.getId());
        assertEquals("StandIn Expo 2030", event.getName());
        // "2030-06-10T08:00:00Z" read as GMT
        java.util.Calendar start = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        start.setTime(event.getStartDate());
        assertEquals(8, start.get(java.util.Calendar.HOUR_OF_DAY));
    }
}

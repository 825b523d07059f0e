package me.welretor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import me.welretor.AppDriver;
import me.welretor.AppPreferences;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.api.model.v2.services.UpdateScheduler;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.prefs.DdSharedPreferences;

import net.sqlcipher.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The main screen: its bottom bar and more menu open the event's screens, and coming back to the
 * app refreshes the event's data when the refresh is due.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class MainScreenTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    // The server rule is the outer one, so the server is up before the driver starts the app and
    // stops only after the driver's own teardown.
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void aBarTabShowsItsScreenAndTheMoreMenuOpensTheOthers() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");

        // openTab hands back the activity that shows the tab, so getting main back proves a bar
        // tab swaps content in place.
        assertEquals(main, app.openTab(main, "Speakers"));
        AppDriver.waitFor("the speakers", () -> shows(main, "Bob Speaker"));

        // Offers is not among the bar's tabs, so this goes through the more menu and lands on
        // another activity.
        Activity offers = app.openTab(main, "Offers");
        assertEquals(TabFragmentActivity.class, offers.getClass());
        AppDriver.waitFor("the offers", () -> shows(offers, "Acme Devices"));
    }

    @Test
    public void comingBackToTheAppRefreshesTheEventDataOnceItIsDue() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        // Kept aside because app.screen later stands for the session screen, while the main
        // screen's controller is still needed to replay its lifecycle.
        ActivityController<? extends Activity> mainScreen = app.screen;
        // A new session in list 101; the local count stays 0 until a data dump fetches it.
        server.server().put("Items", "{\"Id\": \"2004\", \"ListId\": \"101\", \"Name\": \"Closing Panel\","
                + " \"StartDate\": \"2030-06-12T16:00:00Z\", \"EndDate\": \"2030-06-12T17:00:00Z\", \"FilterIds\": []}");

        // just signed in: the data dump is not due yet
        app.screen.pause().stop().restart().start().resume();
        // Waiting for the job queue to drain ensures a refresh, had one been scheduled, would
        // already have stored the session before the count is read.
        AppDriver.waitFor("the jobs", JobSchedulerStandIn::idle);
        assertEquals(0, count("Closing Panel"));

        // 21 minutes later, the user leaves the app and comes back
        Context context = ApplicationProvider.getApplicationContext();
        // The DATA_DUMP key in the event's own preferences holds the last refresh time; setting it
        // 21 × 60 × 1000 = 1,260,000 ms back makes the refresh due.
        DdSharedPreferences.getPrefs(context, AppPreferences.getEventId(context)).edit()
                .putLong(UpdateScheduler.UpdateType.DATA_DUMP.name(), System.currentTimeMillis() - 21 * 60 * 1000).commit();
        // a session's details and back, inside the app: not coming back to it
        app.openSession(main, "Opening Keynote");
        // Back-navigation order: the session screen pauses before main resumes and is stopped only
        // afterwards, so at every step one screen stays started and this does not count as coming
        // back to the app.
        mainScreen.pause().stop();
        app.screen.pause();
        mainScreen.restart().start().resume();
        app.screen.stop().destroy();
        AppDriver.waitFor("the jobs", JobSchedulerStandIn::idle);
        assertEquals(0, count("Closing Panel"));

        // Stopping and restarting main with no other screen open is leaving the app and returning,
        // which must trigger the due refresh.
        mainScreen.pause().stop().restart().start().resume();
        AppDriver.waitFor("the new session", () -> count("Closing Panel") == 1);
    }

    private static boolean shows(Activity screen, String text) {
        AppDriver.layout(screen);
        return AppDriver.texts(screen.findViewById(R.id.root_container)).contains(text);
    }

    // Counts matching rows through the app's own database helper, binding the name as a parameter.
    private static int count(String name) {
        try (Cursor cursor = DatabaseHelper.getInstance(ApplicationProvider.getApplicationContext()).getReadableDb()
                .rawQuery("SELECT * FROM items WHERE name = ?", new String[] {name})) {
            return cursor.getCount();
        }
    }
}

/*
 * Robolectric tests of the Settings tab: logging out online and offline, and switching event.
 * logOut confirms the dialog and follows LogoutActivity to the email sign-in screen.
 * assertSignInWithoutData then waits for the cleanup and checks that both stored users are gone
 * and the user table is empty. settings() is the shared start of all three tests.
 */
package me.welretor.ui.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import me.welretor.AppDriver;
import me.welretor.AppPreferences;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.db.dao.DatabaseHelper;
import me.welretor.events.Container;
import me.welretor.ui.onboarding.ConfigDownloadActivity;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;
import me.welretor.ui.onboarding.SignInEnterEmailActivity;

import net.sqlcipher.Cursor;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logging out and leaving the event from the SETTINGS tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class LogoutTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void loggingOutRemovesTheUsersDataAndReturnsToSignIn() {
        Activity settings = settings();
        // A push registration id must be stored first, so that logging out has a registered device
        // to disable on the server.
        AppDriver.waitFor("the device registered", () -> !AppPreferences.getPushRegistrationId(settings).isEmpty());
        logOut(settings);

        // Reads only the first row of the server's Devices table, relying on that row being the
        // one this device registered.
        AppDriver.waitFor("the device unregistered", () -> server.server().rows("Devices").get(0).get("IsDisabled").getAsBoolean());
        assertSignInWithoutData();
    }

    @Test
    public void loggingOutOfflineStillRemovesTheUsersData() {
        Activity settings = settings();
        // Stopping the server before logging out shows that cleaning the local data does not
        // depend on reaching it.
        server.server().stop();
        logOut(settings);
        assertSignInWithoutData();
    }

    @Test
    public void switchingEventReturnsToTheEventChoice() {
        Activity settings = settings();
        AppDriver.clickText(settings.getWindow().getDecorView(), "Switch event");
        // Switching event leads first to OnBoardingFlowActivity, started by the settings screen.
        Activity flow = app.opens(settings);
        assertEquals(OnBoardingFlowActivity.class, flow.getClass());
        // the user's one event is taken at once and downloaded again
        assertEquals(ConfigDownloadActivity.class, app.opens(flow).getClass());
    }

    private Activity settings() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity settings = app.openTab(main, "Settings");
        // The screen is laid out before it is returned, so callers can find the settings rows by
        // their text.
        AppDriver.layout(settings);
        return settings;
    }

    private void logOut(Activity settings) {
        AppDriver.clickText(settings.getWindow().getDecorView(), "Log out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity logout = app.opens(settings);
        assertEquals(LogoutActivity.class, logout.getClass());
        // After LogoutActivity comes the onboarding flow, which opens the email sign-in screen.
        Activity flow = app.opens(logout);
        assertEquals(SignInEnterEmailActivity.class, app.opens(flow).getClass());
    }

    private void assertSignInWithoutData() {
        Context context = ApplicationProvider.getApplicationContext();
        // AppDataCleaner leaves the bus once its files and database are cleaned
        AppDriver.waitFor("the data cleaned", () -> !EventBus.getDefault().hasSubscriberForEvent(Container.Placeholder.class));
        assertNull(AppPreferences.getCurrentUser(context));
        assertNull(AppPreferences.getGlobalUser(context));
        // try-with-resources closes the cursor even when the count check fails.
        try (Cursor users = DatabaseHelper.getInstance(context).getReadableDb().rawQuery("SELECT * FROM user", null)) {
            assertEquals(0, users.getCount());
        }
    }
}

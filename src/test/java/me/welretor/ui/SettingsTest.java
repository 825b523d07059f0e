/*
 * Signs alice in, opens the Settings tab, taps the private messages switch and polls the server's
 * Users table until her AllowMessaging flag reads false.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.gson.JsonObject;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SETTINGS tab: turning private messages off saves the user's profile on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class SettingsTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void turningPrivateMessagesOffSavesTheProfile() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity settings = app.openTab(main, "Settings");
        assertEquals(DDPreferencesFragmentActivity.class, settings.getClass());

        // Lays the screen out first, so clickText can find the preference row's text among the
        // drawn views.
        AppDriver.layout(settings);
        AppDriver.clickText(settings.getWindow().getDecorView(), "Allow private messages");
        // Polls, because the profile is saved in the background; the condition holds only once the
        // server's copy of alice has AllowMessaging set to false.
        AppDriver.waitFor("the profile saved", () -> !alice().get("AllowMessaging").getAsBoolean());
    }

    private JsonObject alice() {
        // Looks alice up by her user id 1001 on each call, so every poll reads the server's
        // current row.
        for (JsonObject user : server.server().rows("Users")) {
            if ("1001".equals(user.get("Id").getAsString())) {
                return user;
            }
        }
        // A missing user fails the test at once instead of returning null into the boolean check.
        throw new AssertionError("no alice");
    }
}

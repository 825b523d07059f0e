/*
 * A Robolectric test that signs bob in and passes the encryption setup. It then picks the second
 * of his two events and checks that the main screen shows that event's tabs, session and timeout
 * setting.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import me.welretor.AppDriver;
import me.welretor.AppPreferences;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.SessionHolder;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.EncryptionSetupActivity;
import me.welretor.ui.session_timeout_pin.create_pin.CreatePinActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A user in two events (the seed's bob) picks the second from the list after signing in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class EventChoiceTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void picksTheSecondEventAndReachesItsMainScreen() {
        Activity password = app.enterEmail(app.start(), "bob@example.com");
        app.enterPassword(password, "bob-pass");
        app.finished(password);
        app.finished(app.expect(EncryptionSetupActivity.class));

        // chooseEvent returns the event names as listed, both in order, and picks the one named.
        assertEquals(List.of("StandIn Expo 2030", "StandIn Summit 2031"), app.chooseEvent("StandIn Summit 2031"));
        app.finished(app.expect(ConfigDownloadActivity.class));
        // The PIN screen comes before the main screen because this event has the session timeout
        // on. "2468" is the PIN that is made.
        app.createPin(app.expect(CreatePinActivity.class), "2468");
        MainTabActivity main = (MainTabActivity) app.expect(MainTabActivity.class);
        // the second event's tabs and its settings (session timeout on)
        assertEquals(List.of("Sessions", "People", "Settings"), AppDriver.texts(main.findViewById(R.id.bottom_bar)));
        // SessionHolder must now hold the chosen event's session, identified here by its id.
        assertEquals("702", SessionHolder.getInstance(main).getSession().getId());
        assertTrue(AppPreferences.hasSessionTimeout(main));
    }
}

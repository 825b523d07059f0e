/*
 * Drives the app to the About tab, taps the learn-how button and confirms the dialog. It then
 * waits for AboutConfirmationFragmentActivity to start and checks that the server's Interest table
 * has a row for user 1001.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ABOUT tab: "learn how", once confirmed, declares the user's interest and thanks them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class AboutTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void learnHowDeclaresTheUsersInterest() {
        MainTabActivity main = app.toMainScreen(AppDriver.EMAIL, "alice-pass");
        Activity about = app.openTab(main, "About");
        AppDriver.click(about, R.id.about_learn_how_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // peek leaves the started intent in place, so the assertion below can still take it with
        // getNextStartedActivity.
        AppDriver.waitFor("the thanks", () -> shadowOf(about).peekNextStartedActivity() != null);
        assertEquals(AboutConfirmationFragmentActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // The server records the declared interest under the signed-in user's id.
        assertEquals("1001", server.server().rows("Interest").get(0).get("UserId").getAsString());
    }
}

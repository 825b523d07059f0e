/*
 * Robolectric tests of the two sign-in errors: a wrong password on the password screen, and an
 * email with no access on the email screen. showsError waits for the error view to become visible,
 * compares its text with the expected string resource, and checks that the screen stays open.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.welretor.AppDriver;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.kcwmh.walmartevents.R;

/** Sign-in with the event API's password check, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class})
public class SignInTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);

    @Test
    public void aWrongPasswordShowsTheError() {
        // this build offers no magic link (automatic login): the password follows the email
        Activity password = app.enterEmail(app.start());
        // The class is checked exactly, so the email screen led straight to the password screen.
        assertEquals(SignInEnterPasswordActivity.class, password.getClass());
        app.enterPassword(password, "wrong-pass");
        showsError(password, R.string.incorrect_password);
    }

    @Test
    public void anUnknownEmailHasNoAccess() {
        Activity email = app.start();
        AppDriver.online();
        // Here the email screen is filled by hand: the address is typed, tos is clicked, then the
        // form is submitted.
        AppDriver.type(email, R.id.emailAddress, "nobody@example.com");
        email.findViewById(R.id.tos).performClick();
        AppDriver.click(email, R.id.submit_button);
        showsError(email, R.string.email_does_not_have_access);
    }

    private static void showsError(Activity screen, int message) {
        TextView error = screen.findViewById(R.id.error_message);
        // Waits for visibility first, since the text alone would not show that the error is
        // displayed.
        AppDriver.waitFor("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(message), error.getText().toString());
        // A screen that is not finishing stays open, so the user can try again.
        assertFalse(screen.isFinishing());
    }
}

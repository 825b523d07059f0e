package me.welretor.ui.session_timeout_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import me.welretor.AppDriver;
import me.welretor.AppPreferences;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.activity.MainTabActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.EncryptionSetupActivity;
import me.welretor.ui.logout.LogoutActivity;
import me.welretor.ui.logout.SessionTimeoutLoggedOutActivity;
import me.welretor.ui.onboarding.ConfigDownloadActivity;
import me.welretor.ui.onboarding.SignInEnterEmailActivity;
import me.welretor.ui.session_timeout_pin.create_pin.CreatePinActivity;
import me.welretor.ui.session_timeout_pin.verify_pin.SessionTimeoutConfirmationPinActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The session timeout PIN in bob's second event (StandIn Summit 2031: timeout on, 60 seconds),
 * whose settings arrive with its download: each sign-in makes a PIN once the event is downloaded
 * (logout removes it), which the timeout asks for.
 */
@RunWith(RobolectricTestRunner.class)
// the classes that read the time of the last interaction read the device's clock, as on a device
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class}, instrumentedPackages = {
        "me.welretor.AppPreferences", "me.welretor.util.ReviewPromptHelper", "me.welretor.util.session"})
public class SessionTimeoutPinTest {

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);
    // This is null until the first sign-in, which signIn uses to tell when the encryption setup
    // screen comes.
    private ActivityController<? extends Activity> main;

    @Test
    public void theRightPinAfterTheTimeoutReturnsToTheScreen() {
        Activity pin = pinScreenAfterTimeout(app.start(), "2468");
        AppDriver.typePin(pin, "2468");
        AppDriver.closes(pin);
        main.resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // The count of attempts left goes back to its full 3 after a right PIN.
        assertEquals(3, AppPreferences.getPinEntryAttempts(pin));
    }

    @Test
    public void threeWrongPinsLogOut() {
        Activity pin = pinScreenAfterTimeout(app.start(), "2468");
        TextView error = pin.findViewById(R.id.error);
        // the error shows once a wrong PIN is checked (before, the text is there, hidden)
        AppDriver.typePin(pin, "1111");
        AppDriver.waitFor("one wrong PIN", () -> AppDriver.texts(error).contains("1 wrong PIN. A third one logs you out."));
        AppDriver.typePin(pin, "2222");
        AppDriver.waitFor("two wrong PINs", () -> AppDriver.texts(error).contains("2 wrong PINs. A third one logs you out."));
        // Three attempts less two wrong PINs leaves 1.
        assertEquals(1, AppPreferences.getPinEntryAttempts(pin));
        AppDriver.typePin(pin, "3333");
        // The third wrong PIN closes the PIN screen and logs out.
        AppDriver.closes(pin);
        main.resume();
        // the PIN went with the user: signing in again makes a new one, which the next timeout asks for
        pin = pinScreenAfterTimeout(loggedOut(), "1357");
        AppDriver.typePin(pin, "1357");
        AppDriver.closes(pin);
    }

    /** Signs bob in to the event from the email screen, making that PIN; returns the PIN screen of the timeout. */
    private Activity pinScreenAfterTimeout(Activity emailScreen, String newPin) {
        signIn(emailScreen, newPin);
        // no PIN before the timeout passes, then the PIN screen
        after(30);
        assertNull(shadowOf(main.get()).peekNextStartedActivity());
        after(31);
        main.pause();
        Activity pin = app.opens(main.get());
        assertEquals(SessionTimeoutConfirmationPinActivity.class, pin.getClass());
        return pin;
    }

    private void signIn(Activity emailScreen, String pin) {
        Activity password = app.enterEmail(emailScreen, "bob@example.com");
        app.enterPassword(password, "bob-pass");
        app.finished(password);
        // the databases' encryption is set up at the first sign-in only
        if (main == null) {
            app.finished(app.expect(EncryptionSetupActivity.class));
        }
        app.chooseEvent("StandIn Summit 2031");
        app.finished(app.expect(ConfigDownloadActivity.class));
        // the event times out: a PIN is made, slowly (the time spent making it is not time away)
        Activity create = app.expect(CreatePinActivity.class);
        // Had these 45 s counted as time away, 45 + 30 = 75 s would pass the 60 s timeout before
        // the check at 30 s.
        after(45);
        app.createPin(create, pin);
        assertEquals(MainTabActivity.class, app.expect(MainTabActivity.class).getClass());
        main = app.screen;
    }

    /** The timeout logged the user out: the logged-out notice, then sign-in. */
    private Activity loggedOut() {
        Activity logout = app.opens(main.get());
        assertEquals(LogoutActivity.class, logout.getClass());
        Activity notice = app.opens(logout);
        assertEquals(SessionTimeoutLoggedOutActivity.class, notice.getClass());
        AppDriver.waitFor("the notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(notice.getString(R.string.session_timeout_logout_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.opens(notice);
        app.flow = app.screen;
        return app.expect(SignInEnterEmailActivity.class);
    }

    private static void after(int seconds) {
        // This moves Robolectric's clock forward and runs whatever falls due, and the instrumented
        // packages read that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}

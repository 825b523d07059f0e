package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;

import me.welretor.AppDriver;
import me.welretor.AppPreferences;
import me.welretor.JobSchedulerStandIn;
import me.welretor.ResultReceiverStandIn;
import me.welretor.StandInServerRule;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.EncryptionSetupActivity;

/**
 * Sign-in through the identity service, from the launcher against the stand-in server, in the
 * build that sets R.bool.identity_service_authentication (LoginHandler and VolleyManager read it)
 * and R.bool.automatic_login_enabled (the magic link, the identity service's, is offered).
 */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (instrumentedPackages): VolleyManager picks its HTTP stack by the flag once per process
@Config(shadows = {JobSchedulerStandIn.class, ResultReceiverStandIn.class, IdentitySignInFlowTest.AutomaticLoginIdentityBuild.class},
        instrumentedPackages = "me.welretor.api.callback")
public class IdentitySignInFlowTest {

    /** The resources of a build with identity_service_authentication set to true. */
    @Implements(Resources.class)
    public static class IdentityBuild {
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Only identity_service_authentication is forced true. Every other id is read through
            // @Direct, which runs the real Resources method and so avoids calling this shadow
            // again.
            return id == R.bool.identity_service_authentication || reflector(Real.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            boolean getBoolean(int id);
        }
    }

    /** The resources of an identity build that also offers the magic link (automatic_login_enabled). */
    @Implements(Resources.class)
    public static class AutomaticLoginIdentityBuild extends IdentityBuild {
        @Implementation
        @Override
        protected boolean getBoolean(int id) {
            // Adds automatic_login_enabled on top of the identity flag. Only this subclass is
            // listed in @Config, so both flags are true here.
            return id == R.bool.automatic_login_enabled || super.getBoolean(id);
        }
    }

    private final StandInServerRule server = new StandInServerRule();
    private final AppDriver app = new AppDriver(screen -> { });
    // RuleChain starts the server before the app driver and stops it after.
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(app);


    @Test
    public void signsInWithThePassword() {
        // With the magic link offered, the email screen leads to a choice, and the password has to
        // be picked explicitly.
        Activity password = app.choosePassword(app.enterEmail(app.start()));
        app.enterPassword(password, "alice-pass");
        app.finished(password);
        // signed in: the database key is set up next
        AppDriver.closes(app.expect(EncryptionSetupActivity.class));
        assertEquals(AppDriver.EMAIL, AppPreferences.getGlobalUser(password).getEmailAddress());
        // The identity service's sign-in leaves a non-empty refresh token in the credential store.
        assertNotEquals("", new SharedPrefCredentialStore(password).getCredentials().getRefreshToken());
    }

    @Test
    public void requestsAMagicLinkAndSignsInWithIt() {
        Activity choice = app.enterEmail(app.start());
        // Submitting from the choice without picking the password requests a magic link.
        app.submit(choice, R.id.submit_button);
        Activity openEmail = app.expect(OpenEmailActivity.class);
        assertEquals(openEmail.getString(R.string.automatic_login_email_sent_message, AppDriver.EMAIL),
                ((TextView) openEmail.findViewById(R.id.email_sent_message)).getText().toString());

        List<String> mail = server.server().sentMail(AppDriver.EMAIL);
        // Exactly one mail is sent per request.
        assertEquals(1, mail.size());
        // The code is the mail's last word, everything after the final space, so "... code ABC"
        // gives "ABC".
        String code = mail.get(0).substring(mail.get(0).lastIndexOf(' ') + 1);
        // the mail's link opens the onboarding flow, which signs in with the code
        app.flow.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dd://login?code=" + code)));
        AppDriver.closes(app.expect(EncryptionSetupActivity.class));
        assertEquals(AppDriver.EMAIL, AppPreferences.getGlobalUser(openEmail).getEmailAddress());
    }
}

package me.welretor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.welretor.AppPreferences;
import me.welretor.StandInServerRule;
import me.welretor.api.services.StatusCodeError;
import me.welretor.login.LoginPresenter;
import me.welretor.model.UserProfile2;
import me.welretor.ui.onboarding.LoginHandler;

@RunWith(RobolectricTestRunner.class)
public class BundleSignInTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /** The app's singletons outlive the test's Application: drop the session and databases. */

    private UserProfile2 signedIn;
    /**
     * Stays null until onFailure runs; await polls it, so it must start null.
     */
    private StatusCodeError failure;

    @Test
    public void signsInWithPasswordAndReportsTheServersCodeOnAWrongOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        LoginHandler handler = new LoginHandler(activity);
        handler.setListener(new LoginPresenter.LoginCallback() {
            @Override
            public void onSuccess(UserProfile2 profile) {
                signedIn = profile;
            }

            @Override
            public void onFailure(String identifier, StatusCodeError error) {
                failure = error;
            }
        });

        // The seeded server refuses the wrong password with status 1405.
        handler.login("alice@example.com", "wrong-pass");
        StandInServerRule.await("the wrong password refused", () -> failure != null);
        assertEquals(1405, failure.getStatusCode());
        // A refused sign-in must leave no global user stored.
        assertNull(AppPreferences.getGlobalUser(activity));

        // The same handler and listener are reused; only signedIn is awaited now, since failure is
        // already set.
        handler.login("alice@example.com", "alice-pass");
        StandInServerRule.await("alice signed in", () -> signedIn != null);
        UserProfile2 stored = AppPreferences.getGlobalUser(activity);
        assertEquals("1001", stored.getId());
        assertEquals("alice@example.com", stored.getEmailAddress());
        // The stored profile must carry the password token that later event calls depend on.
        assertNotNull(stored.getPasswordToken());
    }
}

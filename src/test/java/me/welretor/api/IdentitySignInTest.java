/*
 * Checks sign-in through LoginPresenter against the server run by StandInServerRule. A refused
 * password reaches the presenter's failure callback with status code 2500. A correct one replaces
 * the access token held by SharedPrefCredentialStore and leaves a non-empty refresh token.
 * ApiFacade.bootstrap then reports that stored token as accepted. The callbacks run
 * asynchronously, so their values pass through the test's fields to StandInServerRule.await, and
 * each step polls for its field before asserting on it.
 */
package me.welretor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.welretor.StandInServerRule;
import me.welretor.api.auth.SharedPrefCredentialStore;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.login.LoginPresenter;
import me.welretor.model.UserProfile2;

@RunWith(RobolectricTestRunner.class)
public class IdentitySignInTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /** The app's singletons outlive the test's Application: drop the session and databases. */

    private StatusCodeError failure;
    /**
     * Boxed so that null means the bootstrap callback has not run yet; the wait below polls for
     * exactly that.
     */
    private Boolean accepted;

    @Test
    public void storesTheIdentityTokenTheServiceIssued() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        SharedPrefCredentialStore store = new SharedPrefCredentialStore(activity);
        LoginPresenter presenter = new LoginPresenter(activity, new LoginPresenter.LoginCallback() {
            @Override
            public void onSuccess(UserProfile2 profile) {
            }

            @Override
            public void onFailure(String identifier, StatusCodeError error) {
                // Only the failure is recorded, because the good sign-in is checked through the
                // credential store rather than through onSuccess.
                failure = error;
            }
        });

        presenter.authenticate("alice@example.com", "wrong-pass");
        StandInServerRule.await("the wrong password refused", () -> failure != null);
        assertEquals(2500, failure.getStatusCode());   // "invalid username or password"

        // Taken after the refused attempt, so the wait ends only when a different token has been
        // stored, not whenever some token is present.
        String before = store.getCredentials().getAccessToken();
        presenter.authenticate("alice@example.com", "alice-pass");
        StandInServerRule.await("the token stored", () -> !store.getCredentials().getAccessToken().equals(before));
        assertTrue(!store.getCredentials().getRefreshToken().isEmpty());

        // the identity service knows the stored token (it revokes it by that name)
        ApiFacade.bootstrap(new ApiResponseListener<Boolean>() {
            @Override
            protected void onSuccess(ApiResponse<Boolean> response) {
                accepted = response.getValue();
            }
        });
        // The accepted flag comes from the server's reply to bootstrap, so it shows that the
        // service knows the token the store now holds.
        StandInServerRule.await("the token accepted", () -> accepted != null);
        assertTrue(accepted);
    }
}

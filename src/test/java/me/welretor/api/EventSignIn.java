package me.welretor.api;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import me.welretor.AppPreferences;
import me.welretor.StandInServerRule;
import me.welretor.WelreTorApplication;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.AppBundle;
import me.welretor.model.UserProfile;
import me.welretor.model.UserProfile2;
import me.welretor.ui.CacheRetainFragment;
import me.welretor.util.CryptKeyStore;
import me.welretor.util.prefs.DdSharedPreferences;

/**
 * Brings the app to where a seeded user has signed in and picked the seeded event, through the
 * facade calls and the stores that LoginHandler.loginWithPassword and OnboardingDataLoader.linkUser
 * use; the database key is set as the encryption setup screen sets it.
 */
public final class EventSignIn {

    private EventSignIn() {
    }

    /** LoginHandler.loginWithPassword and saveUser: the global user with its password token. */
    public static UserProfile2 signIn(Context context, String email, String password) {
        // Only the first user returned is used; an empty list throws IndexOutOfBoundsException.
        List<UserProfile2> users = EventSignIn.<List<UserProfile2>>call("sign-in of " + email,
                l -> ApiFacade.createEntry(email, password, "test-install", l));
        AppPreferences.setUserName(context, users.get(0).getUserName());
        AppPreferences.saveGlobalUser(context, users.get(0));
        return users.get(0);
    }

    /** Sign-in, the event list, and the link to the event (OnboardingDataLoader.linkUser, initApp). */
    public static UserProfile signInToEvent(String email, String password) {
        WelreTorApplication app = WelreTorApplication.getInstance();
        // The key is set before anything opens the encrypted database.
        CryptKeyStore.setKey("test-database-key".toCharArray());
        // Enabled before the event's preferences are written below.
        DdSharedPreferences.setEnabled(true);
        signIn(app, email, password);
        // The first event of the list is taken; the seed holds one.
        AppBundle event = call("the event list", ApiFacade::loadSessions).get(0);
        // The event's own user record, whose password token replaces the global one for the
        // session.
        UserProfile user = EventSignIn.<List<UserProfile>>call("the link to the event", l -> ApiFacade.loadUsersInRoom(event.getId(), l)).get(0);
        AppPreferences.setRememberUser(app, true);
        AppPreferences.saveBundle(app, event);
        // The token is stored before saveSession and before loadConfiguration, which comes last,
        // once user, event and session are in place.
        AppPreferences.setPasswordToken(app, user.getPasswordToken());
        app.saveSession(user, user.getPasswordToken());
        AppPreferences.setProfileSetup(app, user.isProfileSetup());
        app.loadConfiguration();
        return user;
    }

    public interface Request<T> {
        void send(ApiResponseListener<T> listener);
    }

    /** Sends one facade request and waits for its value; an error fails the test. */
    public static <T> T call(String what, Request<T> request) {
        AtomicReference<ApiResponse<T>> result = new AtomicReference<>();
        AtomicReference<StatusCodeError> error = new AtomicReference<>();
        request.send(new ApiResponseListener<T>() {
            @Override
            protected void onSuccess(ApiResponse<T> response) {
                result.set(response);
            }

            @Override
            protected void onApiError(StatusCodeError e) {
                error.set(e);
            }

            @Override
            protected void onNoConnection(StatusCodeError e) {
                error.set(e);
            }
        });
        // Waits for either outcome, whichever comes first.
        StandInServerRule.await(what, () -> result.get() != null || error.get() != null);
        if (error.get() != null) {
            throw new AssertionError(what + " failed: " + error.get().getStatusCode() + " " + error.get().getMessage());
        }
        // The response's value, which may be null if the response carries none.
        return result.get().getValue();
    }

    /** A cache callback, as the screens pass to the loaders, that records "stored" or "failed". */
    public static CacheRetainFragment.ResultCallback recordingInto(List<? super String> results) {
        // Each update or error appends a new entry, so repeated calls show as repeated entries;
        // onComplete adds nothing.
        return new CacheRetainFragment.ResultCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onUpdate(Bundle data) {
                results.add("stored");
            }

            @Override
            public void onError(Bundle data) {
                results.add("failed");
            }
        };
    }
}

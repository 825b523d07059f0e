/*
 * Links or unlinks the current user's account on a social network through the API, then reloads
 * that user's profile and spreads it through the app. connect and disconnect each submit the
 * network request and, on success, reload the user by id. disconnect goes through progress-dialog
 * listeners, while connect uses plain callbacks. Both reload paths end in applyUpdatedUser, which
 * stores and persists the new profile, runs a LinkedIn-token-clearing step, notifies the listener
 * and posts a UserHolder event. A failed reload hands the listener null instead of a profile.
 */
package me.welretor.social;

import android.content.Context;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiCallback;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.UserHolder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.SocialNetwork;
import me.welretor.model.UserProfile;
import me.welretor.ui.SaveItemTask;

import org.greenrobot.eventbus.EventBus;

public abstract class SocialConnector {

    /**
     * Step that applyUpdatedUser runs after the reloaded profile is saved and before the listener
     * hears of it.
     */
    private interface SuccessCallback {
        void onGetUserSuccess();
    }

    /**
     * Reads the current user before submitting, so its id is at hand when the callback fires; a
     * logged-in user is assumed. A failed disconnect request does not reach the listener at all.
     */
    public static void disconnect(final Context context, final SocialNetwork socialNetwork, final UserUpdateListener listener) {
        final UserProfile user = AppPreferences.getCurrentUser(context);
        ApiFacade.submitRequest(socialNetwork, new ProgressDialogListener<Boolean>(context, R.string.disconnecting_, R.string.disconnected_) {

            @Override
            public void handleSuccess(ApiResponse<Boolean> response) {
                disconnectAndUpdate(context, socialNetwork, user.getId(), listener);
            }

            @Override
            public void handleError(StatusCodeError error) {
            }

        });
    }

    public static void connect(final Context context, final SocialNetwork socialNetwork, final UserUpdateListener listener) {
        final UserProfile user = AppPreferences.getCurrentUser(context);
        ApiFacade.submitRequest(socialNetwork, new ApiCallback<Boolean>() {

            @Override
            public void onCallSuccess(ApiResponse<Boolean> response) {
                connectAndUpdate(context, socialNetwork, user.getId(), listener);
            }

            @Override
            public void onError(StatusCodeError error) {
                // Unlike the reload paths, this call has no null check, so the connect path needs
                // a non-null listener.
                listener.userUpdated(null);
            }

        });
    }

    private static void disconnectAndUpdate(Context context, SocialNetwork socialNetwork, String userId, UserUpdateListener listener) {
        // The LinkedIn token is cleared only after the reload succeeds; if the reload fails, the
        // stored token stays.
        updateUser(userId, context, listener, () -> clearLinkedInToken(socialNetwork, context));
    }

    private static void connectAndUpdate(Context context, SocialNetwork socialNetwork, String userId, UserUpdateListener listener) {
        updateUserWithCallback(userId, context, listener, () -> clearLinkedInTokenOnUpdate(socialNetwork, context));
    }

    private static void clearLinkedInTokenOnUpdate(SocialNetwork socialNetwork, Context context) {
        if (socialNetwork == SocialNetwork.LINKEDIN) {
            AppPreferences.setLinkedinAccessToken(context, null);
        }
    }

    private static void clearLinkedInToken(SocialNetwork socialNetwork, Context context) {
        if (socialNetwork == SocialNetwork.LINKEDIN) {
            AppPreferences.setLinkedinAccessToken(context, null);
        }
    }

    /**
     * Reloads the user by id while showing the updating-results string. The error path hands null
     * to the listener if one was given.
     */
    private static void updateUser(String userId, Context context, UserUpdateListener listener, SuccessCallback callback) {
        ApiFacade.loadUserById(userId, new ProgressDialogListener<UserProfile>(context, R.string.updating_results) {

            @Override
            public void handleSuccess(ApiResponse<UserProfile> response) {
                applyUpdatedUser(context, response, listener, callback);
            }

            @Override
            public void handleError(StatusCodeError error) {
                if (listener != null) {
                    listener.userUpdated(null);
                }
            }

        });
    }

    /**
     * Same reload as updateUser, but with no progress UI; the connect path uses it.
     */
    private static void updateUserWithCallback(String userId, Context context, UserUpdateListener listener, SuccessCallback callback) {
        ApiFacade.loadUserById(userId, new ApiCallback<UserProfile>() {

            @Override
            public void onCallSuccess(ApiResponse<UserProfile> response) {
                applyUpdatedUser(context, response, listener, callback);
            }

            @Override
            public void onError(StatusCodeError error) {
                if (listener != null) {
                    listener.userUpdated(null);
                }
            }

        });
    }

    /**
     * Order matters: the profile is stored on the application and handed to SaveItemTask first.
     * Then the callback clears any LinkedIn token, so both the listener and EventBus subscribers
     * see the final state.
     */
    private static void applyUpdatedUser(Context context, ApiResponse<UserProfile> response, UserUpdateListener listener, SuccessCallback callback) {
        UserProfile updatedUser = response.getValue();
        ((WelreTorApplication) context.getApplicationContext()).saveUser(updatedUser);
        new SaveItemTask(context.getApplicationContext()).execute(new UserProfile[]{updatedUser});

        if (callback != null) {
            callback.onGetUserSuccess();
        }

        if (listener != null) {
            listener.userUpdated(updatedUser);
        }

        EventBus.getDefault().post(new UserHolder(updatedUser));
    }

}

package me.welretor;

import android.content.Context;

import java.util.Date;

import me.welretor.model.AppBundle;

/**
 * The signed-in state kept in the preferences: the user, the event's app bundle, the last update
 * time and the session timeout PIN. Everything is read from and written to AppPreferences.
 */
public final class StateManager {

    private StateManager() {
    }

    public static String getUserId(Context context) {
        return AppPreferences.getUserId(context);
    }

    /**
     * Logging out drops the stored user, so hasUserId is false afterwards; logging in keeps the
     * stored user and records the password token.
     */
    public static void setLoggedIn(Context context, boolean loggedIn, String passwordToken) {
        // On login only the password token is written, and the stored user stays.
        if (loggedIn) {
            AppPreferences.setPasswordToken(context, passwordToken);
        } else {
            // On logout the passwordToken argument is ignored, and clearing the cached user with
            // nulls removes the stored user.
            AppPreferences.cacheUser(context, null, null);
        }
    }

    public static void setLastUpdated(Context context, Date lastUpdated) {
        AppPreferences.setUpdatedDate(context, lastUpdated);
    }

    /**
     * A null bundle clears the stored event config.
     */
    public static void setAppBundle(Context context, AppBundle appBundle) {
        AppPreferences.saveAppBundle(context, appBundle);
    }

    /**
     * The PIN key and the PIN are stored separately; clearUserData in WelreTorApplication clears
     * both.
     */
    public static String getSessionTimeoutPinKey(Context context) {
        return AppPreferences.getSessionTimeoutPinKey(context);
    }

    public static void setSessionTimeoutPinKey(Context context, String pinKey) {
        AppPreferences.setSessionTimeoutPinKey(context, pinKey);
    }

    public static String getSessionTimeoutPin(Context context) {
        return AppPreferences.getSessionTimeoutPin(context);
    }

    public static void setSessionTimeoutPin(Context context, String pin) {
        AppPreferences.setSessionTimeoutPin(context, pin);
    }

    public static void updateLastUserInteractionTime(Context context) {
        AppPreferences.updateLastUserInteractionTime(context);
    }
}

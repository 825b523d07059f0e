/*
 * Keeps the current onboarding screen as process-wide state in a single-constant enum, so every
 * caller reads and writes the same value through static methods. It starts at ENTER_EMAIL.
 * resetState picks SSO_LOGIN or ENTER_EMAIL from a resource flag. resumeState goes to
 * ENCRYPTION_SETUP when the decryption preference is set and otherwise resets.
 */
package me.welretor.ui.onboarding;

import android.content.Context;

import me.welretor.AppPreferences;
import me.welretor.kcwmh.walmartevents.R;

public enum OnboardingState
{
    INST;

    /**
     * The value is held in memory only, so a new process starts again at ENTER_EMAIL.
     */
    private Screen mState = Screen.ENTER_EMAIL;

    public static Screen getState()
    {
        return INST.mState;
    }

    public static void setState(Screen state)
    {
        INST.mState = state;
    }

    public static void resetState(Context context)
    {
        if (context.getResources().getBoolean(R.bool.sso_login_enabled))
        {
            setState(Screen.SSO_LOGIN);
        }
        else
        {
            setState(Screen.ENTER_EMAIL);
        }
    }

    public static void resumeState(Context context)
    {
        if (AppPreferences.isGotoDecryption(context))
        {
            setState(Screen.ENCRYPTION_SETUP);
        }
        else
        {
            resetState(context);
        }
    }

    public enum Screen
    {
        ENTER_EMAIL,
        SSO_LOGIN,
        REQUEST_AUTOMATIC_LOGIN_EMAIL,
        AUTOMATIC_LOGIN_OPEN_EMAIL,
        AUTOMATIC_LOGIN_AUTHENTICATION,
        ENTER_PASSWORD,
        CREATE_SESSION_TIMEOUT_PIN,
        ENTER_SESSION_TIMEOUT_PIN,
        ENCRYPTION_SETUP,
        CHOOSE_EVENT,
        LANDING_PAGES,
        CONFIG_DOWNLOAD,
        FILL_PROFILE,
        OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY,
        MAIN_ACTIVITY
    }
}

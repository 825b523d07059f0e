package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.util.prefs.DdSharedPreferences;

/**
 * Login flow flags persisted in one named store; in-memory changes are lost unless save is called.
 */
public class LoginFlowTracker {

    private boolean initialLogin;
    private boolean emailActivityCalled;
    private boolean passwordActivityCalled;
    private boolean ssoLoginSuccess;
    private boolean loginFlowInProgress;



    //Public Methods
    public static LoginFlowTracker create(Context context) {
        LoginFlowTracker tracker =  new LoginFlowTracker();
        tracker.readFromPreferences(context);
        return tracker;
    }

    /**
     * The lock covers only starting the write; apply completes asynchronously.
     */
    public static synchronized void save(Context context, LoginFlowTracker tracker) {
        tracker.writeToPreferences(context,tracker);
    }

    /**
     * @return true if it is the initial login
     */
    public boolean isInitialLogin() {
        return initialLogin;
    }

    /**
     * @param initialLogin set true if it is the initial login
     */
    public void setInitialLogin(boolean initialLogin) {
        this.initialLogin = initialLogin;
    }

    /**
     * @param emailActivityCalled set true once the email screen has been called
     */
    public void setEmailActivityCalled(boolean emailActivityCalled) {
        this.emailActivityCalled = emailActivityCalled;
    }

    /**
     * @param passwordActivityCalled set true once the password screen has been called
     */
    public void setPasswordActivityCalled(boolean passwordActivityCalled) {
        this.passwordActivityCalled = passwordActivityCalled;
    }

    /**
     * @param ssoLoginSuccess set true once the SSO login succeeded
     */
    public void setSsoLoginSuccess(boolean ssoLoginSuccess) {
        this.ssoLoginSuccess = ssoLoginSuccess;
    }


    /**
     * @return true if login is in progress
     */
    public boolean isLoginFlowInProgress() {
        return loginFlowInProgress;
    }

    /**
     * @param loginFlowInProgress set true while the login flow is in progress
     */
    public void setLoginFlowInProgress(boolean loginFlowInProgress) {
        this.loginFlowInProgress = loginFlowInProgress;
    }


    /**
     * @param tracker the flags to store
     */
    public void writeToPreferences(Context context, LoginFlowTracker tracker) {
        SharedPreferences prefs = DdSharedPreferences.getNamedPrefs(context, "login_flow_metrics_tracker_prefs");
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("isInitialLogin", tracker.initialLogin);
        editor.putBoolean("isEnterEmailActivityCalled", tracker.emailActivityCalled);
        editor.putBoolean("isEnterPasswordActivityCalled", tracker.passwordActivityCalled);
        editor.putBoolean("isSSOLoginSuccess", tracker.ssoLoginSuccess);
        editor.putBoolean("loginFlowProgress", tracker.loginFlowInProgress);

        editor.apply();
    }

    public void readFromPreferences(Context context) {
        SharedPreferences prefs = DdSharedPreferences.getNamedPrefs(context, "login_flow_metrics_tracker_prefs");
        // With nothing stored, initialLogin and loginFlowInProgress default to true and the rest
        // to false, matching resetPreferences.
        setInitialLogin(prefs.getBoolean("isInitialLogin", true));
        setEmailActivityCalled(prefs.getBoolean("isEnterEmailActivityCalled", false));
        setPasswordActivityCalled(prefs.getBoolean("isEnterPasswordActivityCalled", false));
        setLoginFlowInProgress(prefs.getBoolean("loginFlowProgress", true));
        setSsoLoginSuccess(prefs.getBoolean("isSSOLoginSuccess", false));
    }

    /**
     * Writes the defaults but leaves this instance's fields unchanged; call readFromPreferences to
     * pick them up.
     */
    protected void resetPreferences(Context context){
        SharedPreferences prefs = DdSharedPreferences.getNamedPrefs(context, "login_flow_metrics_tracker_prefs");
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("isInitialLogin", true);
        editor.putBoolean("isEnterEmailActivityCalled", false);
        editor.putBoolean("isEnterPasswordActivityCalled", false);
        editor.putBoolean("isSSOLoginSuccess", false);
        editor.putBoolean("loginFlowProgress", true);

        editor.apply();
    }


}

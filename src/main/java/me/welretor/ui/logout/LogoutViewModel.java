/*
 * Performs logout as soon as it is created. It ends the analytics session, captures the session
 * state and calls the logout API; when the callback runs, it starts a new session and emits null
 * on the LiveData that LogoutActivity observes.
 */
package me.welretor.ui.logout;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.SessionTracker;
import me.welretor.api.callback.LogoutCallback;
import me.welretor.util.Logger;

public class LogoutViewModel extends AndroidViewModel {

    private MutableLiveData<Object> logoutResult = new MutableLiveData<>();

    public LogoutViewModel(Application application) {
        super(application);
        SessionTracker sessionTracker = SessionTracker.getInstance(getApplication());
        sessionTracker.endSession(true);
        WelreTorApplication.SessionState state = new WelreTorApplication.SessionState(getApplication());
        Logger.log("Logging out...");

        WelreTorApplication.getInstance().onLogin();

        Logger.log("Calling logout api... ");
        WelreTorApplication.logout(getApplication(), new LogoutCallback(() -> performLogout(sessionTracker)), state);
    }

    private void performLogout(SessionTracker sessionTracker) {
        sessionTracker.startSession();
        // setValue is only allowed on the main thread; the null value carries no data, only the
        // signal that logout ended.
        logoutResult.setValue(null);
    }

    LiveData<Object> getLogoutResult() {
        return logoutResult;
    }
}

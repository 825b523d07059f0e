/*
 * Counts activity lifecycle events and tracks which activities are paused, logging an error when
 * an activity that is neither SessionTimeoutActivity nor SessionAware is created while a paused,
 * unfinished SessionTimeoutActivity exists. Counters are static, so isInForeground reflects every
 * tracker instance together.
 */
package me.welretor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import me.welretor.activity.SessionTimeoutActivity;
import me.welretor.util.Logger;
import me.welretor.util.session.SessionAware;

@TargetApi(14)
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static int resumedCount;
    private static int pausedCount;
    private static int createdCount;
    private static int destroyedCount;
    /**
     * Holds activities paused but not yet resumed or destroyed; weak keys let collected activities
     * drop out without a destroy callback.
     */
    private Set<Activity> liveActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static boolean isInForeground() {
        // True while some resume lacks a matching pause, e.g. 3 resumes and 2 pauses give true, 2
        // and 2 give false.
        return resumedCount > pausedCount;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        createdCount++;

        // error check that this activity is being initialized correctly
        if (!(activity instanceof SessionTimeoutActivity || activity instanceof SessionAware)) {
            // Only paused activities are scanned, and one match is enough to log once.
            for (Activity a : liveActivities) {
                if (a instanceof SessionTimeoutActivity && !a.isFinishing()) {
                    SessionTimeoutActivity.class.getSimpleName();
                    Log.e(Logger.TAG, "Error Code 2019");
                    break;
                }
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {

        destroyedCount++;
        liveActivities.remove(activity);
    }

    public void onActivityPaused(Activity activity) {
        pausedCount++;
        liveActivities.add(activity);
    }

    public void onActivityResumed(Activity activity) {
        resumedCount++;
        liveActivities.remove(activity);
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

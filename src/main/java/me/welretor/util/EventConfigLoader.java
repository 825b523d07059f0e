package me.welretor.util;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.lang3.StringUtils;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.model.v2.services.UpdateScheduler;
import me.welretor.cache.task.CacheResultReceiver;

/**
 * Reloads the chosen event's settings from the server into the cache; the event config counts as
 * updated once the load succeeds.
 */
public final class EventConfigLoader {
    private static final String TAG = ClassNames.getClassName(EventConfigLoader.class);

    /**
     * Does nothing when no event has been chosen.
     */
    public static void load(WelreTorApplication application) {
        String bundleId = AppPreferences.getBundleId(application);
        if (StringUtils.isBlank(bundleId)) {
            Logger.log(TAG, "no event chosen, nothing to load");
            return;
        }
        // The main looper makes the callback and markUpdated run on the main thread.
        CacheResultReceiver receiver = new CacheResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setCallback((resultCode, resultData) -> {
            // 3 reports success, 2 an error; 1 only marks the start.
            if (resultCode == 3) {
                UpdateScheduler.markUpdated(UpdateScheduler.UpdateType.EVENT_CONFIG);
            } else if (resultCode == 2) {
                Logger.warn(TAG, "loading the event config failed");
            }
        });
        // The outcome reaches the receiver; only code 3 marks the config as updated, so a failed
        // load leaves it unmarked.
        ApiFacade.loadAttendees(bundleId, receiver);
    }
}

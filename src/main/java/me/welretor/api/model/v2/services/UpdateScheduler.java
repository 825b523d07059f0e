/*
 * Decides whether each kind of update is due by comparing the time stored for it against a fixed
 * interval. markUpdated stores the current time under the constant's name, and isUpdateDue reads
 * the same key, so a type becomes due again once its interval has fully passed since the last
 * markUpdated.
 */
package me.welretor.api.model.v2.services;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;

/**
 * Helps to schedule updates and check when they are due based on their configured schedules.
 */
public class UpdateScheduler {
    /**
     * Each constant's name is its preference key, so renaming one points both methods at a new key
     * and leaves the old timestamp unread.
     */
    public static enum UpdateType {
        DATA_DUMP,
        EXHIBITOR_DATA_DUMP,

        USER_LIST,
        USER_DUMP,

        UPDATE_CURRENT_USER,
        EVENT_CONFIG
    }

    public static void markUpdated(UpdateType type) {
        AppPreferences.saveCurrentTime(WelreTorApplication.getInstance(), type.name());
    }

    public static boolean isUpdateDue(UpdateType type) {
        String scopeId = type.name();
        long lastUpdatedTimestamp = AppPreferences.getTimestamp(WelreTorApplication.getInstance(), scopeId);
        long updateThreshold;
        switch (type) {
            case DATA_DUMP:
                updateThreshold = System.currentTimeMillis() - (20 * 60 * 1000);
                break;
            case EXHIBITOR_DATA_DUMP:
                updateThreshold = System.currentTimeMillis() - (20 * 60 * 1000);
                break;
            case USER_LIST:
                updateThreshold = System.currentTimeMillis() - (20 * 60 * 1000);
                break;
            case USER_DUMP:
                updateThreshold = System.currentTimeMillis() - (5 * 60 * 1000);
                break;
            case UPDATE_CURRENT_USER:
                updateThreshold = System.currentTimeMillis() - (30 * 60 * 1000);
                break;
            case EVENT_CONFIG:
                updateThreshold = System.currentTimeMillis() - (30 * 60 * 1000);
                break;
            default:
                // Reached only by a constant with no case above, which is then due on every check.
                return true;
        }

        // The comparison is strict: with a 30-minute interval (1,800,000 ms), an update made
        // exactly 1,800,000 ms ago is not yet due, while one made 1,800,001 ms ago is.
        return updateThreshold > lastUpdatedTimestamp;
    }
}

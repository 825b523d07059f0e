package me.welretor;

import android.content.Context;

import java.util.List;

import me.welretor.model.Level;

/**
 * The event's map levels and brand colour, as saved in the preferences with the event config.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * The "kPrimaryColor" value as a colour string, or null when the event has none.
     */
    public static String getBrandColor(Context context) {
        // Callers must handle null, which means the event has no brand colour.
        return AppPreferences.getPrimaryColor(context);
    }

    /**
     * Null when no levels are saved.
     */
    public static List<Level> getLevels(Context context) {
        // Callers must check for null before iterating the levels.
        return AppPreferences.getMapLevels(context);
    }
}

package me.welretor.util.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's preference stores, all SharedPreferences files: a named store per name ("STATE", an
 * event id, "credentials", ...) and the app's default store.
 */
public final class DdSharedPreferences {

    /**
     * Names of every store handed out, so reset can clear them all.
     */
    private static final Set<String> openedNames = new HashSet<>();

    /**
     * Set once the stores may be used for user data, after the database key check; a reset turns
     * it off again.
     */
    private static volatile boolean enabled;

    private DdSharedPreferences() {
    }

    public static SharedPreferences getPrefs(Context context, String name) {
        synchronized (openedNames) {
            // Recorded before the store is handed out, so reset clears every store a caller could
            // have written.
            openedNames.add(name);
        }
        // The application context, so a name gives the same store to every caller.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The same store as getPrefs gives for the name.
     */
    public static SharedPreferences getNamedPrefs(Context context, String name) {
        return getPrefs(context, name);
    }

    /**
     * The same store as getPrefs gives for the name.
     */
    public static SharedPreferences getDefaultPrefs(Context context, String name) {
        return getPrefs(context, name);
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        // Not recorded in openedNames; reset clears it on its own.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean isEnabled() {
        // getPrefs does not check this flag; callers read it themselves.
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        DdSharedPreferences.enabled = enabled;
    }

    /**
     * The stores are SharedPreferences files, the form they are read in, so there is no older
     * store to move data from.
     */
    public static boolean isMigrated(Context context) {
        return true;
    }

    /**
     * Empties every store handed out and the default store, on disk before this returns, and
     * turns the stores off.
     */
    @SuppressLint("ApplySharedPref")
    public static void reset(Context context) {
        // Turned off first, so callers that check the flag stop using the stores before they are
        // cleared.
        enabled = false;
        Set<String> names;
        synchronized (openedNames) {
            // A copy, because getPrefs in the loop adds to the set again. Names added after the
            // copy are not cleared.
            names = new HashSet<>(openedNames);
        }
        for (String name : names) {
            // commit, not apply, so the stores are empty on disk before reset returns.
            getPrefs(context, name).edit().clear().commit();
        }
        getDefaultPrefs(context).edit().clear().commit();
    }
}

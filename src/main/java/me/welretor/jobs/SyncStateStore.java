/*
 * Keeps, for each UserActionType, a comma-separated list of unsynced ids in the SharedPreferences
 * for the current event. An id on the list reads back as NOT_SYNCED, and any other id as
 * SYNC_COMPLETE. setSyncState adds the id for NOT_SYNCED and removes it for any other state. The
 * read and update methods lock on the class, so their read-modify-write steps don't interleave.
 */
package me.welretor.jobs;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.events.SyncState;
import me.welretor.model.UserActionType;
import me.welretor.util.prefs.DdSharedPreferences;

/**
 * Stores persisted SyncState keyed on UserActionType
 */
public class SyncStateStore {

    /**
     * Any state other than NOT_SYNCED, such as SYNCING or ERROR, clears the id, which later reads
     * back as SYNC_COMPLETE.
     */
    public synchronized static void setSyncState(Context context, UserActionType userActionType, String id, SyncState state) {
        if (state == SyncState.NOT_SYNCED) {
            addSyncedItem(context, userActionType, id);
        } else {
            removeSyncedItem(context, userActionType, id);
        }
    }

    public synchronized static SyncState getSyncState(Context context, UserActionType userActionType, String id) {
        String key = buildSyncKey(userActionType);
        // The preferences are looked up with the event id current at call time, so the lists read
        // depend on the event selected when the call is made.
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, AppPreferences.getEventId(context));
        String csv = prefs.getString(key, "");
        List<String> items = new ArrayList<>(Arrays.asList(csv.split(",")));

        // Matches whole entries exactly: with "a,b" stored, "a" is found but "ab" is not.
        if (items.contains(id)) {
            return SyncState.NOT_SYNCED;
        } else {
            return SyncState.SYNC_COMPLETE;
        }
    }

    private static String buildSyncKey(UserActionType userActionType) {
        return "syncstate-" + userActionType.toString();
    }

    /**
     * Adding does not check for duplicates, so the same id can appear more than once; remove drops
     * every copy.
     */
    private synchronized static void addSyncedItem(Context context, UserActionType userActionType, String id) {
        String key = buildSyncKey(userActionType);
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, AppPreferences.getEventId(context));
        SharedPreferences.Editor editor = prefs.edit();
        String csv = prefs.getString(key, "");
        List<String> items = new ArrayList<>(Arrays.asList(csv.split(",")));
        // Ids must not contain commas, since the stored list is split on them.
        items.add(id);
        editor.putString(key, StringUtils.join(items, ","));
        // apply saves in the background, but the in-memory value changes at once, so the next read
        // sees the new id.
        editor.apply();
    }

    private synchronized static void removeSyncedItem(Context context, UserActionType userActionType, String id) {
        String key = buildSyncKey(userActionType);
        SharedPreferences prefs = DdSharedPreferences.getPrefs(context, AppPreferences.getEventId(context));
        SharedPreferences.Editor editor = prefs.edit();
        String csv = prefs.getString(key, "");
        List<String> items = new ArrayList<>(Arrays.asList(csv.split(",")));
        // List.removeAll removes every matching occurrence; a missing id leaves the list
        // unchanged.
        items.removeAll(Arrays.asList(id));
        editor.putString(key, StringUtils.join(items, ","));
        editor.apply();
    }

}

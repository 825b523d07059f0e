/*
 * Static setters that write a CacheExecutor, a VolleyManager and an AppDatabase into an
 * AppDataCleaner's fields. setAuthProvider stores the VolleyManager as requestQueue.
 */
package me.welretor.util;

import me.welretor.api.callback.VolleyManager;
import me.welretor.cache.task.CacheExecutor;
import me.welretor.db.AppDatabase;

public final class ComponentBinder {

    public static void setCacheManager(AppDataCleaner cleaner, CacheExecutor cacheExecutor) {
        cleaner.fileCache = cacheExecutor;
    }

    public static void setAuthProvider(AppDataCleaner cleaner, VolleyManager volleyManager) {
        cleaner.requestQueue = volleyManager;
    }

    public static void setDatabase(AppDataCleaner cleaner, AppDatabase database) {
        cleaner.database = database;
    }
}

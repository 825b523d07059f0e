/*
 * Provides a new CacheExecutor built from the stored Context on every call, and the database
 * obtained from AppDatabase.getInstance with that same Context.
 */
package me.welretor.di;

import android.content.Context;

import me.welretor.cache.task.CacheExecutor;
import me.welretor.db.AppDatabase;

public class DatabaseModule {

    Context context;

    public DatabaseModule(Context context) {
        this.context = context;
    }


    CacheExecutor provideOfflineCache() {
        return new CacheExecutor(context);
    }


    AppDatabase provideDatabase() {
        return me.welretor.db.AppDatabase.getInstance(context);
    }

}

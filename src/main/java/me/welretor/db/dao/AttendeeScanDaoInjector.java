/*
 * Assigns the database to an AttendeeScanDao's package-private field.
 */
package me.welretor.db.dao;

import me.welretor.db.AppDatabase;

public final class AttendeeScanDaoInjector {
    public static void inject(AttendeeScanDao object, AppDatabase database) {
        object.database = database;
    }
}

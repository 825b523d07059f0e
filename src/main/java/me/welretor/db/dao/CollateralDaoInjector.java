/*
 * Assigns the database to a CollateralDao's package-private field.
 */
package me.welretor.db.dao;

import me.welretor.db.AppDatabase;

public final class CollateralDaoInjector {
    public static void inject(CollateralDao object, AppDatabase database) {
        object.database = database;
    }
}

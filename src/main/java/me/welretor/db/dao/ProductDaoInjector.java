/*
 * Assigns a ProductDao's AppDatabase field directly, outside its constructor.
 */
package me.welretor.db.dao;

import me.welretor.db.AppDatabase;

public final class ProductDaoInjector {
    public static void setDatabase(ProductDao target1, AppDatabase target2) {
        target1.database = target2;
    }
}

/*
 * Sets a SessionNoteDao's AppDatabase field directly, outside its constructor.
 */
package me.welretor.db.dao;

import me.welretor.db.AppDatabase;

public final class SessionNoteDaoInjector {
    public static void setDatabase(SessionNoteDao target1, AppDatabase target2) {
        target1.database = target2;
    }
}

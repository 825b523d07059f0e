/*
 * Assigns the injected AppDatabase to a MeetingDao's package-private helper field.
 */
package me.welretor.db.dao;

import me.welretor.db.AppDatabase;

public final class MeetingDaoBinder {
    public static void setHelper(MeetingDao instance, AppDatabase helper) {
        instance.helper = helper;
    }
}

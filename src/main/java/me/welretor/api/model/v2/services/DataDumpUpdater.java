/*
 * Starts an account-info load when the data dump is due; otherwise it answers the callback at
 * once.
 */
package me.welretor.api.model.v2.services;

import me.welretor.api.ApiFacade;
import me.welretor.ui.CacheRetainFragment;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class DataDumpUpdater {
    public static void refreshDataDump(CacheRetainFragment.ResultCallback callback) {
        // When DATA_DUMP is not due, a non-null callback is called immediately with null and
        // nothing is loaded.
        if (!UpdateScheduler.isUpdateDue(UpdateScheduler.UpdateType.DATA_DUMP)) {
            if (callback != null) {
                callback.onUpdate(null);
            }
            Logger.log(ClassNames.getClassName(DataDumpUpdater.class), "Not updating now");
            return;
        }

        // When due, the callback is attached to a new fragment rather than called here, and
        // loadAccountInfo receives that fragment's cache.
        CacheRetainFragment cache = new CacheRetainFragment();
        if (callback != null) {
            cache.setCallback(callback);
        }
        ApiFacade.loadAccountInfo(cache.getCache());
    }
}

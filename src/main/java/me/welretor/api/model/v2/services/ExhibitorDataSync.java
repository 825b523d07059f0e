/*
 * Runs the exhibitor data sync only when a cloud config flag enables it and the
 * EXHIBITOR_DATA_DUMP interval has passed. The flag is checked first, so with sync disabled there
 * is no schedule lookup and no log.
 */
package me.welretor.api.model.v2.services;

import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.config.ConfigKey;
import me.welretor.util.ClassNames;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.Logger;

/**
 * Handles doing cloud-based exhibitor data sync as needed.
 */
public class ExhibitorDataSync {

    public static void syncExhibitorDataIfEnabled() {
        WelreTorApplication application = WelreTorApplication.getInstance();
        if (application == null) {
            // nothing we can do here
            return;
        }

        if (isExhibitorSyncEnabled()) {
            if (UpdateScheduler.isUpdateDue(UpdateScheduler.UpdateType.EXHIBITOR_DATA_DUMP)) {
                ApiFacade.syncExhibitorData();
            } else {
                Logger.log(ClassNames.getClassName(ExhibitorDataSync.class), "skipping for now");
            }
        }
    }

    public static boolean isExhibitorSyncEnabled() {
		// false is passed as the fallback for ENABLE_EXHIBITOR_DATA_SYNC, so sync stays off unless
		// the cloud config turns it on.
		return CloudConfigFileManager.getBooleanOrDefault(WelreTorApplication.getInstance().getApplicationContext(), ConfigKey.ENABLE_EXHIBITOR_DATA_SYNC, false);
	}
}

package me.welretor.api.model.v2.services;

import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

/**
 * Handles updating the current user when it's due from a scheduling perspective.
 */
public final class CurrentUserUpdater {

	private CurrentUserUpdater() {}

	/**
	 * Refreshes the current user if the application is available and the update is due.
	 */
	public static void updateCurrentUserIfDue() {
		// Scheduling reads preferences through the application, so without it the check cannot
		// run.
		if (WelreTorApplication.getInstance() == null) {
			// nothing we can do here
			return;
		}

		// The timestamp is not marked here; unless marked elsewhere, every later call stays due.
		if (UpdateScheduler.isUpdateDue(UpdateScheduler.UpdateType.UPDATE_CURRENT_USER)) {
			ApiFacade.refreshCurrentUser();
		} else {
			Logger.log(ClassNames.getClassName(CurrentUserUpdater.class), "skipping updating the current user for now");
		}
	}
}

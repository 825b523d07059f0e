/*
 * Checks that the application exists, then asks UpdateScheduler whether EVENT_CONFIG is due, and
 * only then runs EventConfigLoader.load with the application.
 */
package me.welretor.api.model.v2.services;

import me.welretor.WelreTorApplication;
import me.welretor.util.ClassNames;
import me.welretor.util.EventConfigLoader;
import me.welretor.util.Logger;

/**
 * Reloads the event config when it's due.
 */
public final class EventConfigUpdater {

	public static void updateEventConfigIfDue() {
		WelreTorApplication application = WelreTorApplication.getInstance();
		if (application == null) {
			// nothing we can do here
			return;
		}

		if (UpdateScheduler.isUpdateDue(UpdateScheduler.UpdateType.EVENT_CONFIG)) {
			// The instance read once above is reused here, so the null check covers this call.
			EventConfigLoader.load(application);
		} else {
			Logger.log(ClassNames.getClassName(EventConfigUpdater.class), "skipping updating the event config for now");
		}
	}
}

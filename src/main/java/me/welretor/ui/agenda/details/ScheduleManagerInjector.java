package me.welretor.ui.agenda.details;

import me.welretor.jobs.JobManagerSingleton;

/**
 * Sets the injected job manager on a {@link SessionActionController}.
 */
public final class ScheduleManagerInjector {

	/**
	 * Lets code outside the injection graph, such as a test, replace the package-private
	 * scheduleManager set in the constructor.
	 */
	public static void setScheduleManager(SessionActionController sessionActionController, JobManagerSingleton scheduleManager) {
		sessionActionController.scheduleManager = scheduleManager;
	}

}

/*
 * Sets the job manager that DDTrackerService hands metric upload jobs to.
 */
package me.welretor.analytics;

import me.welretor.jobs.JobManagerSingleton;

public final class DDTrackerInjector {

    public static void injectMetricSender(DDTrackerService service, JobManagerSingleton manager) {
        service.metricSender = manager;
    }
}

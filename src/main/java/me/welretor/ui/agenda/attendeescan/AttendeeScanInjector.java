package me.welretor.ui.agenda.attendeescan;

import me.welretor.jobs.JobManagerSingleton;

/**
 * Lives in this package so it can set the package-private jobManager field.
 */
public final class AttendeeScanInjector {
  /**
   * Sets the job manager the scanner queues each scan on.
   */
  public static void injectPresenter(final AttendeeScanActivity target, final JobManagerSingleton jobManager) {
    target.jobManager = jobManager;
  }
}

/*
 * Assigns the given JobManagerSingleton to the view's eventBus field in a single static call with
 * no state of its own.
 */
package me.welretor.views.activityfeed;

import me.welretor.jobs.JobManagerSingleton;

public final class CheckinInfoViewBinder {
  public static void bindTarget(CheckinInfoView checkinInfoView, JobManagerSingleton finder) {

    checkinInfoView.eventBus = finder;
  }
}

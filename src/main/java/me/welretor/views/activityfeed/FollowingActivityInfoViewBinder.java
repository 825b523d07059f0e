/*
 * Assigns the given JobManagerSingleton to the following view's followBus field in one static call
 * that keeps no state.
 */
package me.welretor.views.activityfeed;

import me.welretor.jobs.JobManagerSingleton;

public final class FollowingActivityInfoViewBinder {
  public static void bindTarget(FollowingActivityInfoView followingActivityInfoView, JobManagerSingleton finder) {

    followingActivityInfoView.followBus = finder;
  }
}

/*
 * Assigns the given JobManagerSingleton to the favorite view's eventBus field in one static call
 * that keeps no state.
 */
package me.welretor.views.activityfeed;

import me.welretor.jobs.JobManagerSingleton;

public final class FavoriteActivityInfoViewBinder {
  public static void bindTarget(FavoriteActivityInfoView favoriteActivityInfoView, JobManagerSingleton finder) {

    favoriteActivityInfoView.eventBus = finder;
  }
}

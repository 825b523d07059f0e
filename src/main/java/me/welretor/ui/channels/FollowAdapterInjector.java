/*
 * Sets the adapter's package-private job manager field, which follow clicks use to queue follow
 * jobs.
 */
package me.welretor.ui.channels;

import me.welretor.jobs.JobManagerSingleton;

public final class FollowAdapterInjector {
  public static void injectBus(final FollowRecommendationAdapter target,
      final JobManagerSingleton bus) {
    target.bus = bus;
  }
}

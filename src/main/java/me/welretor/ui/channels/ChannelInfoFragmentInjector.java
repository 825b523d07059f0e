package me.welretor.ui.channels;

import me.welretor.jobs.JobManagerSingleton;

/**
 * The field is written directly, so this class has to stay in the fragment's package.
 */
public final class ChannelInfoFragmentInjector {
  /**
   * Sets the job manager the info screen queues the leave job on.
   */
  public static void inject(final ChannelInfoFragment target, final JobManagerSingleton jobManager) {
    target.jobManager = jobManager;
  }
}

package me.welretor.ui.cards;

import me.welretor.jobs.JobManagerSingleton;

/**
 * Sets the injected JobManagerSingleton into the view's jobManager field.
 */
public final class SatisfactionCardActivityInfoViewMembersInjector {
  public static void injectMembers(SatisfactionCardActivityInfoView instance, JobManagerSingleton eventBus) {
    instance.jobManager = eventBus;
  }
}

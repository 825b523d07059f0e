package me.welretor.ui.cards;

import me.welretor.jobs.JobManagerSingleton;

/**
 * Sets the injected JobManagerSingleton into the field named eventBus.
 */
public final class SatisfactionCardActivityInfoViewMembersInjector {
  public static void injectMembers(SatisfactionCardActivityInfoView instance, JobManagerSingleton eventBus) {
    instance.eventBus = eventBus;
  }
}

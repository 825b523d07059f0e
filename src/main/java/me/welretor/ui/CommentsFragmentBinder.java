/*
 * Assigns a job manager to a comments fragment's package-private eventBus field.
 */
package me.welretor.ui;

import me.welretor.jobs.JobManagerSingleton;

public final class CommentsFragmentBinder {

    public static void injectBus(CommentsFragment fragment, JobManagerSingleton eventBus) {
        fragment.eventBus = eventBus;
    }
}

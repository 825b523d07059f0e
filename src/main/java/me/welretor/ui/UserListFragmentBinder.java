/*
 * Assigns a job manager to a user list fragment's package-private eventBus field.
 */
package me.welretor.ui;

import me.welretor.jobs.JobManagerSingleton;

public final class UserListFragmentBinder {

    public static void injectBus(UserListFragment fragment, JobManagerSingleton eventBus) {
        fragment.eventBus = eventBus;
    }
}

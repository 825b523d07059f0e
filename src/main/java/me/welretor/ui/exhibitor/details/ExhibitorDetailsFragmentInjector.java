/*
 * Hands a JobManagerSingleton to an ExhibitorDetailsFragment by assigning its bookmarkManager
 * field directly.
 */
package me.welretor.ui.exhibitor.details;

import me.welretor.jobs.JobManagerSingleton;

public final class ExhibitorDetailsFragmentInjector {

    public static void inject(final ExhibitorDetailsFragment target, JobManagerSingleton jobManager) {
        target.bookmarkManager = jobManager;
    }
}

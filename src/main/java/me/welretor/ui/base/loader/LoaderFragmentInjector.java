package me.welretor.ui.base.loader;

import me.welretor.jobs.JobManagerSingleton;

public final class LoaderFragmentInjector {

    /**
     * Sets the package-private job queue of the fragment from outside its package.
     */
    public static void inject(LoaderFragment fragment, JobManagerSingleton jobManager) {
        // Overwrites any queue set before.
        fragment.jobManager = jobManager;
    }
}

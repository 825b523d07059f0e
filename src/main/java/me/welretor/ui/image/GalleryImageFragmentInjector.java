package me.welretor.ui.image;

import me.welretor.jobs.JobManagerSingleton;

/**
 * The only way to set the fragment's job queue from outside its package.
 */
public final class GalleryImageFragmentInjector {

    /**
     * Sets the package-private job queue of the fragment from outside its package.
     */
    public static void inject(GalleryImageFragment fragment, JobManagerSingleton jobManager) {
        fragment.jobManager = jobManager;
    }
}

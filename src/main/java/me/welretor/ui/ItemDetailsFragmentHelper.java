/*
 * Assigns the package-private job manager of an ItemDetailsFragment from outside that class,
 * bypassing injection.
 */
package me.welretor.ui;

import me.welretor.jobs.JobManagerSingleton;

public final class ItemDetailsFragmentHelper {
    public static void setEventPublisher(ItemDetailsFragment fragment, JobManagerSingleton eventPublisher){
        fragment.eventPublisher=eventPublisher;
    }
}

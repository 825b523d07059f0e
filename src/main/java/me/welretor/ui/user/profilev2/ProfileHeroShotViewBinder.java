/*
 * Stores the given JobManagerSingleton in the target view's eventBus field and does nothing else.
 */
package me.welretor.ui.user.profilev2;

import me.welretor.jobs.JobManagerSingleton;

/**
 * Injects dependencies into a {@link ProfileHeroShotView}.
 */
public final class ProfileHeroShotViewBinder {

    public static void bindHeroShot(final ProfileHeroShotView target, final JobManagerSingleton eventBus) {
        target.eventBus = eventBus;

    }

}

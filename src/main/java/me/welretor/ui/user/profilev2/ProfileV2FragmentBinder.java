/*
 * Stores the given JobManagerSingleton in the profile fragment's actionDispatcher field and does
 * nothing else.
 */
package me.welretor.ui.user.profilev2;

import me.welretor.jobs.JobManagerSingleton;

/**
 * Injects dependencies into a {@link ProfileV2Fragment}.
 */
public final class ProfileV2FragmentBinder {

    public static void bindActionDispatcher(final ProfileV2Fragment target, final JobManagerSingleton actionDispatcher) {
        target.actionDispatcher = actionDispatcher;

    }

}

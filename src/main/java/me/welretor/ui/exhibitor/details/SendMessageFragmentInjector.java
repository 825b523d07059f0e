/*
 * Supplies a SendMessageFragment with its JobManagerSingleton by assigning the jobManager field
 * directly.
 */
package me.welretor.ui.exhibitor.details;

import me.welretor.jobs.JobManagerSingleton;

public final class SendMessageFragmentInjector {

    public static void inject(final SendMessageFragment target, JobManagerSingleton jobManager) {
        target.jobManager = jobManager;
    }
}

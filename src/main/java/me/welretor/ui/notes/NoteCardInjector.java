/*
 * Assigns the job manager to a NoteCard's package-visible syncSender field.
 */
package me.welretor.ui.notes;

import me.welretor.jobs.JobManagerSingleton;

public final class NoteCardInjector {

    public static void injectSyncSender(NoteCard view, JobManagerSingleton syncSender) {
        view.syncSender = syncSender;
    }

}

/*
 * Sets the package-private presenter field of a CommentOptionsDialogFragment from outside that
 * class.
 */
package me.welretor.ui.dialog;

import me.welretor.jobs.JobManagerSingleton;

public final class CommentPresenterBinder {
    public static void setPresenter(CommentOptionsDialogFragment fragment, JobManagerSingleton manager) {
        fragment.presenter = manager;
    }
}

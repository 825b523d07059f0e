/*
 * Assigns the job manager ExhibitorListFragment uses for bookmark jobs, from outside that class.
 */
package me.welretor.ui.exhibitor;

import me.welretor.jobs.JobManagerSingleton;

public final class ExhibitorPresenterBinder {

    public static
    void setPresenter(ExhibitorListFragment fragment, JobManagerSingleton presenter) {
        fragment.presenter = presenter;
    }
}

package me.welretor.ui.base.loader;

import android.os.Bundle;

import me.welretor.WelreTorApplication;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.ui.BaseFragment;

/**
 * Base fragment that gets the shared job queue injected when it is created, so subclasses can
 * queue background jobs.
 */
public class LoaderFragment extends BaseFragment {

    /**
     * Package-private so the injector in this package can set it.
     */
    JobManagerSingleton jobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate, so the queue is there for everything that follows.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        super.onCreate(savedInstanceState);
    }
}

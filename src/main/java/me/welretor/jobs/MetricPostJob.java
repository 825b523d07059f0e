/*
 * Queues a metric string and passes it to ApiFacade.removeSession when the job runs; the job is
 * persisted and needs network, and nothing happens when it is added.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.api.ApiFacade;

/**
 * Simple wrapper for metric api POST operations.
 */
public class MetricPostJob extends Job {

    private String metric;

    public MetricPostJob(String metric) {
        super(new Params(JobPriority.highPriority).requireNetwork().persist().groupBy("metric_post"));
        this.metric = metric;
    }

    @Override
    public void onAdded() {
        // no-op
    }

    @Override
    public void onRun() throws Throwable {
        // No listener is passed, so the outcome is not observed, and throwables are not retried.
        ApiFacade.removeSession(metric);
    }

    @Override
    protected void onCancel(int currentRunCount, Throwable throwable) {
        // no-op
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}

package me.welretor.jobs;

import com.a.a.a.j_2;
import com.a.a.a.p;
import com.a.a.a.r;

import me.welretor.api.ApiFacade;

/**
 * Simple wrapper for metric api POST operations.
 */
public class MetricPostJob extends j_2 {

    private String metric;

    public MetricPostJob(String metric) {
        // The metric post runs at high priority like every other job here; it has no local step
        // and no callbacks.
        super(new p(JobPriority.highPriority).a().b().a("metric_post"));
        this.metric = metric;
    }

    @Override
    public void f() {
        // no-op
    }

    @Override
    public void g() throws Throwable {
        ApiFacade.removeSession(metric);
    }

    @Override
    protected void a(int currentRunCount, Throwable throwable) {
        // no-op
    }

    @Override
    protected r a(Throwable throwable, int runCount, int maxRunCount) {
        return r.b;
    }
}

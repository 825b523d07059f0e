package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;

import me.welretor.events.SyncState;

/**
 * Generic event emitted from an async job. Describes the job and state as enums.
 */
public class JobStateEvent {

    /**
     * Carries the job itself so subscribers can tell which job changed state.
     */
    public JobStateEvent(SyncState state, Job job) {
        this.state = state;
        this.job = job;
    }

    public SyncState state;
    public Job job;

}

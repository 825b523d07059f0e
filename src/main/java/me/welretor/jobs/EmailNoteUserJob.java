/*
 * Sends a note to a recipient through ApiFacade.setPermission and reports progress on EventBus:
 * SYNCING when the run starts, then SYNC_COMPLETE or ERROR. Each event carries this job, so
 * subscribers can tell which request finished. Nothing is done locally when the job is queued, and
 * throwables are not retried.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.SyncState;

public class EmailNoteUserJob extends Job {

    private String recipientId;
    private String message;

    public EmailNoteUserJob(String recipientId, String message) {
        // Persisted, network-bound and grouped, so queued notes run one after another.
        super(new Params(JobPriority.highPriority).requireNetwork().persist().groupBy("email_note_user_action"));
        this.recipientId = recipientId;
        this.message = message;
    }

    @Override
    public void onAdded() {
        // no-op
    }

    @Override
    public void onRun() throws Throwable {
        // Posted on every run, before the request is made.
        EventBus.getDefault().post(new JobStateEvent(SyncState.SYNCING, this));

        ApiFacade.setPermission(recipientId, message, new ApiResponseListener<Boolean>() {
            @Override
            protected void onSuccess(ApiResponse<Boolean> response) {
                // The Boolean in the reply is not read; any success posts SYNC_COMPLETE.
                EventBus.getDefault().post(new JobStateEvent(SyncState.SYNC_COMPLETE, EmailNoteUserJob.this));
            }

            @Override
            protected void onApiError(StatusCodeError statusCodeError) {
                super.onApiError(statusCodeError);
                // Posted after the base class handles the error.
                EventBus.getDefault().post(new JobStateEvent(SyncState.ERROR, EmailNoteUserJob.this));
            }
        });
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

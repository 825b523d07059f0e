/*
 * Sends a message to a user through ApiFacade.loadPermissions and reports progress on EventBus:
 * SYNCING at the start of each run, then SYNC_COMPLETE or ERROR carrying this job. Nothing is done
 * locally when the job is queued, and throwables are not retried.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.request.Message2;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.SyncState;

public class MailUserJob extends Job {

    /**
     * Public, unlike the message, so a subscriber holding the job from a JobStateEvent can read
     * it.
     */
    public String userId;
    private String message;

    public MailUserJob(String userId, String message) {
        // Persisted and network-bound; jobs in this group run one after another.
        super(new Params(JobPriority.highPriority).requireNetwork().persist()
                .groupBy("mail_user_action"));
        this.userId = userId;
        this.message = message;
    }

    @Override
    public void onAdded() {
        // no-op
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new JobStateEvent(SyncState.SYNCING, this));

        ApiFacade.loadPermissions(userId, message, new ApiResponseListener<Message2>() {
            @Override
            protected void onSuccess(ApiResponse<Message2> response) {
                // The Message2 in the reply is not read; any success posts SYNC_COMPLETE.
                EventBus.getDefault().post(new JobStateEvent(SyncState.SYNC_COMPLETE, MailUserJob.this));
            }

            @Override
            protected void onApiError(StatusCodeError statusCodeError) {
                super.onApiError(statusCodeError);
                // Posted after the base class handles the error.
                EventBus.getDefault().post(new JobStateEvent(SyncState.ERROR, MailUserJob.this));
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

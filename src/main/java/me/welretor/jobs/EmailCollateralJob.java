/*
 * Sends a collateral item, with an optional message, and reports progress on EventBus. onRun posts
 * SYNCING and picks the API call by whether the message is blank. A shared callback then posts
 * SYNC_COMPLETE or ERROR carrying this job. Nothing is done locally when the job is queued, and
 * throwables are not retried.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.SyncState;

public class EmailCollateralJob extends Job {

    private final String collateralId;
    private final String message;

    public EmailCollateralJob(String collateralId, String message) {
        super(new Params(JobPriority.highPriority).requireNetwork().persist()
                .groupBy("email_collateral"));
        this.collateralId = collateralId;
        this.message = message;
    }

    @Override
    public void onAdded() {
        // no-op
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new JobStateEvent(SyncState.SYNCING, this));
        // Blank means null, empty or whitespace only, so a message of "  " goes to deleteRecord
        // with no message.
        if (StringUtils.isBlank(this.message)) {
            ApiFacade.deleteRecord(collateralId, new CollateralSendCallback() );
        } else {
            ApiFacade.deleteUserRecord(collateralId, message, new CollateralSendCallback());
        }
    }

    @Override
    protected void onCancel(int currentRunCount, Throwable throwable) {
        // no-op
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    /**
     * Kept as an inner class, not a static one, so its events can name the enclosing job through
     * EmailCollateralJob.this; both calls use it.
     */
    private class CollateralSendCallback extends ApiResponseListener<Void> {
        @Override
        protected void onSuccess(ApiResponse<Void> response) {
            EventBus.getDefault().post(new JobStateEvent(SyncState.SYNC_COMPLETE, EmailCollateralJob.this));
        }

        @Override
        protected void onApiError(StatusCodeError statusCodeError) {
            super.onApiError(statusCodeError);
            // The ERROR event is posted after the base class has handled the error.
            EventBus.getDefault().post(new JobStateEvent(SyncState.ERROR, EmailCollateralJob.this));
        }
    }
}

/*
 * Queues a persisted request that needs the network and passes a follower id and a followee id to
 * ApiFacade.loadStatus. It publishes JobStateEvent objects that carry the job itself, so
 * subscribers can match each event to its job.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.SyncState;
import me.welretor.model.MessageBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Reports SYNCING, then SYNC_COMPLETE or ERROR for the follower call over the event bus; onAdded() does
 * no local work.
 */
public class FollowerJob2 extends Job {

    public String followeeId;
    public String followerId;

    /**
     * Jobs in the follower_action group run one at a time in queue order, and persist() keeps the
     * job across app restarts. The arguments arrive as follower then followee, which is the
     * reverse of the field order.
     */
    public FollowerJob2(String followerId, String followeeId) {
        super(new Params(JobPriority.highPriority)
                .requireNetwork()
                .persist()
                .groupBy("follower_action"));

        this.followerId = followerId;
        this.followeeId = followeeId;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // SYNCING is posted before the API call, so it reaches subscribers ahead of either outcome
        // event.
        EventBus.getDefault().post(new JobStateEvent(SyncState.SYNCING, this));


        ApiFacade.loadStatus(followerId, followeeId, new ApiResponseListener<MessageBody>() {
            @Override
            protected void onSuccess(ApiResponse<MessageBody> response) {
                EventBus.getDefault().post(new JobStateEvent(SyncState.SYNC_COMPLETE, FollowerJob2.this));
            }

            @Override
            protected void onApiError(StatusCodeError error) {
                // The base listener's error handling runs before the ERROR event is posted.
                super.onApiError(error);
                EventBus.getDefault().post(new JobStateEvent(SyncState.ERROR, FollowerJob2.this));
            }
        });

    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int retryCount, int maxRetryCount) {
        // Any throwable from onRun() cancels the job instead of retrying it.
        return RetryConstraint.CANCEL;
    }


    @Override
    protected void onCancel(int i, Throwable throwable) {
    }
}

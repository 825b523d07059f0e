package me.welretor.jobs;

import com.a.a.a.j_2;
import com.a.a.a.p;
import com.a.a.a.r;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.SyncState;
import me.welretor.model.MessageBody;

import org.greenrobot.eventbus.c_2;

/**
 * Reports SYNCING, then SYNC_COMPLETE or ERROR for the follower call over the event bus; f() does
 * no local work.
 */
public class FollowerJob2 extends j_2 {

    public String followeeId;
    public String followerId;

    public FollowerJob2(String followerId, String followeeId) {
        super(new p(JobPriority.highPriority)
                .a()
                .b()
                .a("follower_action"));

        this.followerId = followerId;
        this.followeeId = followeeId;
    }


    @Override
    public void f() {

    }

    @Override
    public void g() throws Throwable {
        // Posted before the request so listeners can show progress at once.
        c_2.a().d(new JobStateEvent(SyncState.SYNCING, this));


        ApiFacade.loadStatus(followerId, followeeId, new ApiResponseListener<MessageBody>() {
            @Override
            protected void onSuccess(ApiResponse<MessageBody> response) {
                c_2.a().d(new JobStateEvent(SyncState.SYNC_COMPLETE, FollowerJob2.this));
            }

            @Override
            protected void onApiError(StatusCodeError error) {
                super.onApiError(error);
                c_2.a().d(new JobStateEvent(SyncState.ERROR, FollowerJob2.this));
            }
        });

    }


    @Override
    protected r a(Throwable throwable, int retryCount, int maxRetryCount) {
        return r.b;
    }


    @Override
    protected void a(int i, Throwable throwable) {
    }
}

package me.welretor.jobs;

import com.a.a.a.j_2;
import com.a.a.a.p;
import com.a.a.a.r;

import org.apache.a.d.a.g_2;
import org.greenrobot.eventbus.EventBus;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.SyncState;

public class EmailCollateralJob extends j_2 {

    private final String collateralId;
    private final String message;

    public EmailCollateralJob(String collateralId, String message) {
        super(new p(JobPriority.highPriority).a().b()
                .a("email_collateral"));
        this.collateralId = collateralId;
        this.message = message;
    }

    @Override
    public void f() {
        // no-op
    }

    @Override
    public void g() throws Throwable {
        EventBus.getDefault().d(new JobStateEvent(SyncState.SYNCING, this));
        // A blank message takes the call without the message.
        if (g_2.c(this.message)) {
            ApiFacade.deleteRecord(collateralId, new CollateralSendCallback() );
        } else {
            ApiFacade.deleteUserRecord(collateralId, message, new CollateralSendCallback());
        }
    }

    @Override
    protected void a(int currentRunCount, Throwable throwable) {
        // no-op
    }

    @Override
    protected r a(Throwable throwable, int runCount, int maxRunCount) {
        return r.b;
    }

    /**
     * Reports SYNC_COMPLETE or ERROR for this job; SYNCING is posted before the request.
     */
    private class CollateralSendCallback extends ApiResponseListener<Void> {
        @Override
        protected void onSuccess(ApiResponse<Void> response) {
            EventBus.getDefault().d(new JobStateEvent(SyncState.SYNC_COMPLETE, EmailCollateralJob.this));
        }

        @Override
        protected void onApiError(StatusCodeError statusCodeError) {
            super.onApiError(statusCodeError);
            EventBus.getDefault().d(new JobStateEvent(SyncState.ERROR, EmailCollateralJob.this));
        }
    }
}

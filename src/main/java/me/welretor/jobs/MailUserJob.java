package me.welretor.jobs;

import com.a.a.a.j_2;
import com.a.a.a.p;
import com.a.a.a.r;

import org.greenrobot.eventbus.EventBus;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.request.Message2;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.SyncState;

public class MailUserJob extends j_2 {

    public String userId;
    private String message;

    public MailUserJob(String userId, String message) {
        super(new p(JobPriority.highPriority).a().b()
                .a("mail_user_action"));
        this.userId = userId;
        this.message = message;
    }

    @Override
    public void f() {
        // no-op
    }

    @Override
    public void g() throws Throwable {
        // Listeners see SYNCING first, then either SYNC_COMPLETE or ERROR from the callback.
        EventBus.getDefault().d(new JobStateEvent(SyncState.SYNCING, this));

        // The user id and message are sent through the permissions endpoint.
        ApiFacade.loadPermissions(userId, message, new ApiResponseListener<Message2>() {
            @Override
            protected void onSuccess(ApiResponse<Message2> response) {
                EventBus.getDefault().d(new JobStateEvent(SyncState.SYNC_COMPLETE, MailUserJob.this));
            }

            @Override
            protected void onApiError(StatusCodeError statusCodeError) {
                super.onApiError(statusCodeError);
                EventBus.getDefault().d(new JobStateEvent(SyncState.ERROR, MailUserJob.this));
            }
        });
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

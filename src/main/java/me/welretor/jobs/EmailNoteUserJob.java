package me.welretor.jobs;

import com.a.a.a.j_2;
import com.a.a.a.p;
import com.a.a.a.r;

import org.greenrobot.eventbus.EventBus;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.SyncState;

public class EmailNoteUserJob extends j_2 {

    private String recipientId;
    private String message;

    public EmailNoteUserJob(String recipientId, String message) {
        super(new p(JobPriority.highPriority).a().b().a("email_note_user_action"));
        this.recipientId = recipientId;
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

        // The recipient id and message are sent through the permission endpoint.
        ApiFacade.setPermission(recipientId, message, new ApiResponseListener<Boolean>() {
            @Override
            protected void onSuccess(ApiResponse<Boolean> response) {
                EventBus.getDefault().d(new JobStateEvent(SyncState.SYNC_COMPLETE, EmailNoteUserJob.this));
            }

            @Override
            protected void onApiError(StatusCodeError statusCodeError) {
                super.onApiError(statusCodeError);
                EventBus.getDefault().d(new JobStateEvent(SyncState.ERROR, EmailNoteUserJob.this));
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

/*
 * A persisted, high-priority job for the job queue that needs the network. It fetches the chat
 * room for one session and stores it locally. On success, the room's rows and a session-to-room
 * mapping are applied in one ContentProvider batch, and a ModelWrapper carrying the room and true
 * is posted on EventBus. An API error or a failed batch posts a ModelWrapper with null and false
 * instead. Every job of this type shares one group, and no throwable is ever retried.
 */
package me.welretor.jobs.action;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.room.Room;
import me.welretor.api.model.v2.room.SessionRoomMapping;
import me.welretor.api.model.v2.services.ChatService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.events.UserSyncData;
import me.welretor.jobs.JobPriority;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class SessionChannelCreationJob extends Job {

    /**
     * transient, so it is not saved with the persisted job; a restored job has it null until
     * injection runs again.
     */
    transient ChatService service;

    /**
     * The only state saved with the job.
     */
    private String sessionId;

    public SessionChannelCreationJob(String sessionId) {
        super(new Params(JobPriority.highPriority)
                .requireNetwork()
                .persist()
                .groupBy("session_channel_create_action"));

        this.sessionId = sessionId;

        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }

    @Override
    public void onRun() throws Throwable {
        // Injected again because a job restored from storage does not run its constructor, and its
        // transient service would otherwise be null.
        WelreTorApplication.getInstance().getConfiguration().inject(this);

        service.fetchSession(sessionId, new ApiResponseListener<Room>() {
            @Override
            protected void onApiError(StatusCodeError error) {
                Logger.error("SessionChannelCreationJob", error.toString(), error);

                postFailureEvent();
            }

            @Override
            protected void onSuccess(ApiResponse<Room> response) {
                Room room = response.getValue();

                saveSessionChannel(room);
            }
        });
    }

    @Override
    public void onAdded() {
        // no-op
    }

    @Override
    protected void onCancel(int reason, Throwable e) {
        // no op
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int count, int maxCount) {
        // Returns RetryConstraint.CANCEL for every throwable, whatever count and maxCount are.
        return RetryConstraint.CANCEL;
    }

    private void postFailureEvent() {
        EventBus.getDefault().post(new UserSyncData.ModelWrapper(null, false));
    }

    private void saveSessionChannel(Room room) {
        List<Room> rooms = new ArrayList<>();
        rooms.add(room);

        try {
            // The room's operations come first, then the mapping operations for this session are
            // appended, and everything is applied as one batch.
            ArrayList<ContentProviderOperation> ops = (ArrayList) (new CacheOperationBuilder()).roomOperations(rooms);
            ops.addAll(new SessionRoomMapping(room.getId(), sessionId).buildOperations());
            // The provider authority is read from resources.
            WelreTorApplication.getInstance().getContentResolver().applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), ops);

            // Posted only after applyBatch returns without an exception.
            EventBus.getDefault().post(new UserSyncData.ModelWrapper(room, true));
        } catch (IOException | RemoteException | OperationApplicationException e) {
            Logger.error("SessionChannelCreationJob", e.toString(), e);
            postFailureEvent();
        }
    }
}

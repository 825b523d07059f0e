/*
 * Joins or leaves a chat channel on the server and, on success, updates the cached room state and
 * member count through RoomDao. The service is injected only when onRun() starts. A successful
 * join posts UserSyncData.SyncCount with the new count, and a failed join posts it with false.
 * Leaving posts no event in either case.
 */
package me.welretor.jobs.action;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.services.ChatService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.db.dao.RoomDao;
import me.welretor.events.UserSyncData;
import me.welretor.jobs.JobPriority;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class JoinChannelJob extends Job {


    private int channelId;
    private boolean add;
    /**
     * Member count before the action. Success changes it by one, for example 5 becomes 6 after a
     * join or 4 after a leave, and that new value is written and posted.
     */
    private int memberCount;

    @Inject
    transient ChatService service;

    public JoinChannelJob(int channelId, boolean add, int memberCount) {
        super(new Params(JobPriority.highPriority)
                .requireNetwork()
                .persist()
                .groupBy("join_channel_action"));
        this.channelId = channelId;
        this.add = add;
        this.memberCount = memberCount;
    }


    @Override
    public void onAdded() {
        //no-op here
    }

    @Override
    public void onRun() throws Throwable {

        // The constructor does not inject here, unlike the other chat jobs, so the service is set
        // only at this point, after any restore from storage.
        WelreTorApplication.getInstance().getConfiguration().inject(this);

        if (add) {
            service.joinRoom(channelId, new ApiResponseListener<Void>() {

                @Override
                protected void onSuccess(ApiResponse<Void> response) {
                    memberCount++;
                    // add is true on this path, so the room is stored as joined with the increased
                    // count.
                    applyChannelUpdate(add);
                    // Posted even if applyChannelUpdate() failed, because that method only logs
                    // its errors.
                    postChannelEvent(true);
                }

                @Override
                protected void onApiError(StatusCodeError error) {
                    Logger.logError(Logger.TAG, error.toString(), error);
                    postChannelEvent(false);
                }
            });

        } else {
            service.leaveRoom(channelId, new ApiResponseListener<Void>() {
                @Override
                protected void onSuccess(ApiResponse<Void> response) {
                    memberCount--;
                    applyChannelUpdate(add);
                }

                @Override
                protected void onApiError(StatusCodeError error) {
                    // A failed leave is only logged; it posts no event and makes no local change.
                    Logger.logError(Logger.TAG, error.toString(), error);
                }
            });
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int retryCount, int maxRetryCount) {
        return RetryConstraint.CANCEL;
    }

    private void applyChannelUpdate(boolean joining) {
        RoomDao roomDao = new RoomDao();
        // The int channel id is passed as the string room id that RoomDao uses.
        ArrayList<ContentProviderOperation> ops = roomDao.updateRoomState(Integer.toString(channelId), joining, memberCount);
        try {
            WelreTorApplication.getInstance().getContentResolver().applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), ops);
        } catch (RemoteException | OperationApplicationException e) {
            Logger.logError(Logger.TAG, e.toString(), e);
        }
    }

    private void postChannelEvent(boolean success) {
        EventBus.getDefault().post(new UserSyncData.SyncCount(success, memberCount));
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {
    }
}

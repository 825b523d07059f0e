/*
 * Sends a meeting response in one of two forms chosen at construction. With isMeetingRequest set
 * it calls ApiFacade.setEnabledFor with the user id and notify flag; otherwise it calls
 * ApiFacade.setEnabled with the accepted flag. SYNCING is posted first, then SYNC_COMPLETE or
 * ERROR as a JobStateEvent. On success the local meeting row is updated through MeetingDao. Each
 * outcome also posts a Tagged event whose integer tag tells subscribers which branch ran and how
 * it ended.
 */
package me.welretor.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.db.dao.MeetingDao;
import me.welretor.events.SyncState;
import me.welretor.events.Tagged;
import me.welretor.model.Meeting;

import org.greenrobot.eventbus.EventBus;

public class RespondMeetingJob extends Job {


    private String meetingId;
    /**
     * Read only in the setEnabled branch; userId and notify are read only in the setEnabledFor
     * branch.
     */
    private boolean accepted;
    private String userId;
    private boolean notify;
    private boolean isMeetingRequest;


    public RespondMeetingJob(String meetingId, boolean accepted, String userId, boolean notify, boolean isMeetingRequest) {
        super(new Params(JobPriority.highPriority)
                .requireNetwork()
                .persist()
                .groupBy("respond_meeting_user_action"));

        this.meetingId = meetingId;
        this.accepted = accepted;
        this.userId = userId;
        this.notify = notify;
        this.isMeetingRequest = isMeetingRequest;
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new JobStateEvent(SyncState.SYNCING, this));

        if (isMeetingRequest) {
            // Tags in this branch are 15 on success, with a null payload, and 16 on error.
            ApiFacade.setEnabledFor(meetingId, userId, notify, new ApiResponseListener<Boolean>() {
                @Override
                protected void onSuccess(ApiResponse<Boolean> response) {
                    MeetingDao mMeetingDao = new MeetingDao();
                    // Here the row is updated before SYNC_COMPLETE is posted, while the other
                    // branch posts SYNC_COMPLETE first and updates the row afterwards.
                    mMeetingDao.updateMeetingValues(WelreTorApplication.getInstance(), meetingId, 3, 1);
                    EventBus.getDefault().post(new JobStateEvent(SyncState.SYNC_COMPLETE, RespondMeetingJob.this));
                    EventBus.getDefault().post(new Tagged<>(null, 15));
                }

                @Override
                protected void onApiError(StatusCodeError error) {
                    super.onApiError(error);
                    EventBus.getDefault().post(new JobStateEvent(SyncState.ERROR, RespondMeetingJob.this));
                    // The Meeting is built only as an event payload: subject holds the meeting id
                    // and service holds the error, so subscribers can read both.
                    Meeting meeting = new Meeting();
                    meeting.setSubject(meetingId);
                    meeting.setService(error);

                    EventBus.getDefault().post(new Tagged<>(meeting, 16));
                }
            });
        } else {
            ApiFacade.setEnabled(meetingId, accepted, new ApiResponseListener<Boolean>() {

                int acceptedFlag = accepted ? 1 : 0;

                @Override
                protected void onSuccess(ApiResponse<Boolean> response) {

                    EventBus.getDefault().post(new JobStateEvent(SyncState.SYNC_COMPLETE, RespondMeetingJob.this));

                    MeetingDao mMeetingDao = new MeetingDao();

                    // Accepting writes the values 1 and 0 and posts tag 11; declining writes 2 and
                    // 0 and posts tag 13.
                    if (accepted) {
                        mMeetingDao.updateMeetingValues(WelreTorApplication.getInstance(), meetingId, 1, 0);
                        EventBus.getDefault().post(new Tagged<>(null, 11));
                    } else {
                        mMeetingDao.updateMeetingValues(WelreTorApplication.getInstance(), meetingId, 2, 0);
                        EventBus.getDefault().post(new Tagged<>(null, 13));
                    }
                }

                @Override
                protected void onApiError(StatusCodeError error) {
                    super.onApiError(error);
                    EventBus.getDefault().post(new JobStateEvent(SyncState.ERROR, RespondMeetingJob.this));

                    Meeting meeting = new Meeting();
                    meeting.setSubject(meetingId);
                    meeting.setService(error);

                    // Failure tags mirror the success ones: 12 for an accept and 14 for a decline.
                    if (accepted) {
                        EventBus.getDefault().post(new Tagged<>(meeting, 12));
                    } else {
                        EventBus.getDefault().post(new Tagged<>(meeting, 14));
                    }


                }
            });

        }


    }

    @Override
    public void onAdded() {

    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int retryCount, int maxRetryCount) {
        // Throwables from onRun() cancel the job; errors that the API reports are handled in the
        // listeners instead.
        return RetryConstraint.CANCEL;
    }


    @Override
    protected void onCancel(int i, Throwable throwable) {
    }

}

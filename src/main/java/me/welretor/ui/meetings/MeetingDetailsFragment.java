/*
 * Shows one Meeting from the arguments and decides, from who the user is in it and the requestee's
 * status, which of the accept, decline and cancel buttons to offer. Accepting queues a
 * RespondMeetingJob and updates the screen at once. Declining and cancelling each open their own
 * fragment with the meeting, and every button press is sent as an analytics action.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.RespondMeetingJob;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Meeting;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;

/**
 * Details of a meeting of the user: the other person, when and where, the message and the
 * invitation status. An invitation still pending for the user can be accepted or declined; a
 * meeting the user requested, or one they accepted, can be cancelled.
 */
public class MeetingDetailsFragment extends BaseFragment {

    /** Member invitation states (Meeting2.MeetingMember.getInviteStatusId). */
    static final int STATUS_PENDING = 0;
    /**
     * Pending is 0, accepted 1, declined 2 and cancelled 3.
     */
    static final int STATUS_DECLINED = 2;
    static final int STATUS_CANCELLED = 3;
    static final int STATUS_ACCEPTED = 1;

    private Meeting meeting;
    /**
     * False hides all three action buttons, whatever the status.
     */
    private boolean showActions;

    /**
     * @param showActions whether the accept, decline and cancel buttons are offered
     */
    public static MeetingDetailsFragment newInstance(Meeting meeting, boolean showActions) {
        MeetingDetailsFragment fragment = new MeetingDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("meeting", meeting);
        args.putBoolean("showActions", showActions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The text of a member's invitation status; a pending invitation of the current user reads
     * as waiting for their answer.
     */
    public static String getStatusText(Context context, String memberId, int status) {
        // Any status other than 0 to 3 gives an empty string.
        switch (status) {
            case STATUS_PENDING:
                if (memberId != null && memberId.equals(AppPreferences.getUserId(context))) {
                    return context.getString(R.string.your_pending_meeting_status);
                }
                return context.getString(R.string.pending_meeting);
            case STATUS_DECLINED:
                return context.getString(R.string.declined_meeting_status);
            case STATUS_CANCELLED:
                return context.getString(R.string.request_cancelled);
            case STATUS_ACCEPTED:
                return context.getString(R.string.accepted_meeting_status);
            default:
                return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The meeting must be present, because onCreateView reads it without a null check.
        meeting = (Meeting) getArguments().getSerializable("meeting");
        showActions = getArguments().getBoolean("showActions");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meeting_details, container, false);
        setTitleFromResource(R.string.meetings_title);

        final Context context = view.getContext();
        String myId = AppPreferences.getUserId(context);
        // The user counts as invited when they are the requestee, and in that case the other
        // person is the requestor.
        final boolean invited = meeting.getRequestee() != null && myId.equals(meeting.getRequestee().getUserId());
        UserProfile other = invited ? meeting.getRequestor() : meeting.getRequestee();
        // With no other person the header views keep their layout defaults.
        if (other != null) {
            ((me.welretor.views.CircularPersonView) view.findViewById(R.id.meeting_person)).setPerson(other, 1, null);
            ((TextView) view.findViewById(R.id.user_name)).setText(other.getDisplayName());
            ((TextView) view.findViewById(R.id.title)).setText(other.getTitle());
            ((TextView) view.findViewById(R.id.company)).setText(other.getCompany());
        }
        // The time range is formatted in the time zone from the cloud config, not in the device's
        // zone.
        String timeZone = CloudConfigFileManager.loadConfig(WelreTorApplication.getInstance()).getTimeZone();
        // The time is shown only when both the start and the end are known.
        if (meeting.getTime() != null && meeting.getEndTime() != null) {
            ((TextView) view.findViewById(R.id.meeting_time)).setText(
                    DateUtils2.formatDateRangeInZone(meeting.getTime(), meeting.getEndTime(), timeZone));
        }
        ((TextView) view.findViewById(R.id.location)).setText(meeting.getLocation());
        ((TextView) view.findViewById(R.id.message)).setText(meeting.getReason());

        // The flat meeting carries the requestee's invitation status in its duration.
        final int status = meeting.getDuration();
        // The status belongs to the requestee, so the text "your pending" can only appear when the
        // user is the requestee.
        String statusMemberId = meeting.getRequestee() == null ? null : meeting.getRequestee().getUserId();
        ((TextView) view.findViewById(R.id.meeting_status)).setText(getStatusText(context, statusMemberId, status));

        View accept = view.findViewById(R.id.accept_meeting_button);
        View decline = view.findViewById(R.id.decline_meeting_button);
        View cancel = view.findViewById(R.id.cancel_meeting);
        // For example, a requestee at status 0 gets accept and decline, and a requestor at status
        // 0 gets only cancel. Either side at status 1 gets only cancel, and status 2 or 3 gets no
        // buttons.
        boolean canAnswer = showActions && invited && status == STATUS_PENDING;
        boolean canCancel = showActions && (status == STATUS_ACCEPTED || !invited && status == STATUS_PENDING);
        accept.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
        decline.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
        cancel.setVisibility(canCancel ? View.VISIBLE : View.GONE);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track("meetingAcceptButton");
                // The answer is queued as a job and the screen changes without waiting for it to
                // run.
                JobManagerSingleton.getInstance(context).addJob(
                        new RespondMeetingJob(meeting.getSubject(), true, null, false, false));
                v.setVisibility(View.GONE);
                // Cancel was hidden because the status was pending and the user was invited, and
                // it stays hidden until the screen is built again.
                getView().findViewById(R.id.decline_meeting_button).setVisibility(View.GONE);
                ((TextView) getView().findViewById(R.id.meeting_status)).setText(R.string.accepted_meeting_status);
            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track("meetingDeclineButton");
                showFragment(MeetingDeclineFragment.newInstance(meeting), true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track("meetingCancelButton");
                showFragment(MeetingCancelFragment.newInstance(meeting), true);
            }
        });
        return view;
    }

    private void track(String identifier) {
        // The meeting's subject is what gets reported as its MeetingId.
        MetricBuilder.forMetricAndIdentifier("action", identifier)
                .withProperty("View", (Object) "meetingDetails")
                .withProperty("MeetingId", (Object) meeting.getSubject())
                .send();
    }
}

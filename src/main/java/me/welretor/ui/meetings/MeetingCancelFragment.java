/*
 * Screen for cancelling one meeting: it shows the meeting's date and time range and keeps the
 * cancel button disabled until a non-blank reason is typed. On a tap it queues a RespondMeetingJob
 * when online, or shows a trouble-syncing error when offline. The job's outcome comes back as a
 * Tagged event on the default EventBus, registered in onCreate and unregistered in onDestroy. That
 * event either switches the screen to its canceled state or opens a RequestErrorFragment. The
 * cancelRequested and canceled flags, set along that path, decide whether back, home and done
 * leave the whole flow or step back once.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.StatusCodeError;
import me.welretor.events.Tagged;
import me.welretor.image.ImageUtils;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.RespondMeetingJob;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.requestmeeting.RequestErrorFragment;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ColorFilterUtils;
import me.welretor.util.DateUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingCancelFragment extends BaseFragment {

    /**
     * Bound fields are package-private so the binding class in the same package can assign them;
     * they stay null until ButterKnife.bind runs in onViewCreated.
     */
    @BindView(R.id.cancel_meeting_button)
    View mCancelMeetingButton;
    @BindView(R.id.cancel_progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.meeting_button_title)
    TextView mMeetingButtonTitle;
    @BindView(R.id.meeting_time)
    TextView mMeetingtime;
    @BindView(R.id.cancel_title)
    TextView mCancelTitle;
    @BindView(R.id.cancel_subtitle)
    TextView mCancelSubtitle;
    @BindView(R.id.meeting_cancel_reason)
    View mCancelReasonView;
    @BindView(R.id.cancel_reason_text)
    TextView mCancelReasonText;

    /**
     * Read from the arguments in onViewCreated; the tracking methods dereference it, so they rely
     * on a meeting having been found there.
     */
    private Meeting meeting;
    /**
     * Set once the cancel job is queued; from then on back and home leave the flow instead of
     * stepping back once.
     */
    private boolean cancelRequested;
    /**
     * Set when the success event arrives; it brings in the done menu item and also makes back
     * leave the flow.
     */
    private boolean canceled;
    /**
     * Keeps the reason-field metric to the first text change of each fragment instance.
     */
    private boolean reasonEdited = false;

    public static MeetingCancelFragment newInstance(Meeting meeting) {
        Bundle args = new Bundle();
        // The key must match the one onViewCreated reads.
        args.putSerializable("REQUEST", meeting);
        MeetingCancelFragment fragment = new MeetingCancelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Tag 15 reports a successful cancellation, tag 16 a failed one.
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Tagged<Meeting> meetingTagged) {
        // With POSTING the handler runs on whatever thread posted the event.
        switch (meetingTagged.getIndex()) {
            case 15:
                onMeetingCanceled();
                break;
            case 16:
                // A failure event with no value shows nothing at all.
                if(meetingTagged.getValue() != null) {
                    showCancelError(meetingTagged.getValue().getService());
                }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNavigation();
        setTitleFromResource(R.string.cancel_meeting);
        setHasOptionsMenu(true);
        // EventBus throws when the same subscriber registers twice, so registration is guarded; it
        // pairs with the unregister in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cancel_meeting, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        setTitleFromResource(R.string.cancel_meeting);
        Bundle args = getArguments();
        String tz = CloudConfigFileManager.loadConfig(WelreTorApplication.getInstance()).getTimeZone();
        meeting = (Meeting) args.getSerializable("REQUEST");
        // With no meeting the activity is finished and the method returns before binding, so none
        // of the view fields get set.
        if(meeting==null) {
            Toast.makeText(getContext(), getString(R.string.meeting_missing_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        ButterKnife.bind(this, v);

        // A stored end time is used directly; otherwise the end is the start plus the meeting's
        // minutes, and with no start or zero minutes the time view keeps its layout text.
        if (meeting.getEndTime() != null) {
            String meetingTimes = v.getContext().getString(R.string.short_date_format, DateUtils2.formatInZone(DateUtils2.DateFormatStyle.SHORT_DATE_MONTH_DAY_FORMAT, meeting.getDay(), tz), DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, meeting.getTime(), tz), DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, meeting.getEndTime(), tz));
            mMeetingtime.setText(meetingTimes);
        }
        else {
            if (meeting.getTime() != null && meeting.getMinutes() != 0) {
                // Example: a 10:00 start and 30 minutes give 10:30; the calendar only shifts the
                // instant, and the zone tz is applied when formatting.
                Calendar c = Calendar.getInstance();
                c.setTime(meeting.getTime());
                c.add(Calendar.MINUTE, meeting.getMinutes());
                String meetingTimes = v.getContext().getString(R.string.short_date_format, DateUtils2.formatInZone(DateUtils2.DateFormatStyle.SHORT_DATE_MONTH_DAY_FORMAT, meeting.getDay(), tz), DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, meeting.getTime(), tz), DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, c.getTime(), tz));
                mMeetingtime.setText(meetingTimes);
            }
        }

       ColorFilterUtils.applyColorFilter(mProgressBar.getIndeterminateDrawable(), ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
       // The button starts disabled, and only the reason watcher enables it.
       disableCancelButton();
       setupReasonWatcher();
       mCancelMeetingButton.setOnClickListener(view -> this.onCancelClicked(view));
    }

    private void onCancelClicked(View view) {
        trackCancelClick();
        cancelMeeting();
    }

    @Override
    public void onDestroy() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared each time and the done item is added only after the cancel
        // succeeded; onMeetingCanceled calls invalidateOptionsMenu so this runs again.
        menu.clear();
        if(canceled) {
            inflater.inflate(R.menu.done_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        switch (item.getItemId()) {
            case android.R.id.home:
                Context applicationContext = WelreTorApplication.getInstance().getApplicationContext();
                // Either a queued cancel or a title already showing the canceled text makes home
                // leave the flow.
                if(cancelRequested || (getActionBar()!=null && getActionBar().getTitle().equals(applicationContext.getString(R.string.meeting_canceled_title)))) {
                    // In these activities leaving means finishing. In a tab activity it means
                    // popping two entries, done only when more than two are stacked; otherwise
                    // home does nothing but still returns true.
                    if(getActivity() instanceof RequestMeetingActivity || getActivity() instanceof MeetingDetailsFragmentActivity) {
                        getActivity().finish();
                    }
                    else if(getActivity() instanceof TabFragmentActivity) {
                        int fragmentCount = fragmentManager.getBackStackEntryCount();
                        if(fragmentCount > 2) {
                            fragmentManager.popBackStack();
                            fragmentManager.popBackStack();
                        }
                    }
                }
                else {
                    // Before any cancel was queued, home steps back one entry.
                    fragmentManager.popBackStack();
                }

                return true;
            case R.id.done:
                // The done item exists only once canceled is set, so this runs after a successful
                // cancel.
                trackDoneClick();
                if(getActivity() instanceof RequestMeetingActivity || getActivity() instanceof MeetingDetailsFragmentActivity) {
                    getActivity().finish();
                }
                else if(getActivity() instanceof TabFragmentActivity) {
                    int fragmentCount = fragmentManager.getBackStackEntryCount();

                    if(fragmentCount > 2) {
                        fragmentManager.popBackStack();
                        fragmentManager.popBackStack();
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleBackPress(int backStackDepth) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Unlike home, this checks the canceled flag instead of the title; every path returns
        // true.
        if(cancelRequested || canceled) {
            if(getActivity() instanceof RequestMeetingActivity || getActivity() instanceof MeetingDetailsFragmentActivity) {
                getActivity().finish();
            }
            else if(getActivity() instanceof TabFragmentActivity) {
                int fragmentCount = fragmentManager.getBackStackEntryCount();

                if(fragmentCount > 2) {
                    fragmentManager.popBackStack();
                    fragmentManager.popBackStack();
                }
            }
        }
        else {
            fragmentManager.popBackStack();
        }

        return true;
    }

    private void cancelMeeting() {
        // The screen switches to its in-progress look before the online check, so the offline
        // branch has to hide the spinner again.
        setTitleFromResource(R.string.canceling_meeting);
        mProgressBar.setVisibility(View.VISIBLE);
        mMeetingButtonTitle.setText(R.string.canceling_meeting);
        disableCancelButton();

        // The job is queued only while online. Offline, the trouble-syncing error shows and
        // cancelRequested stays unset, so back still returns one step.
        if(!ImageUtils.isOfflineMode(getActivity())) {
            cancelRequested = true;
            // The current reason text is sent along with the meeting's subject.
            RespondMeetingJob j = new RespondMeetingJob(meeting.getSubject(), false, mCancelReasonText.getText().toString(), false, true);
            JobManagerSingleton.getInstance(getActivity()).addJob(j);
        }
        else {
            mProgressBar.setVisibility(View.GONE);
            BaseFragment f = RequestErrorFragment.newInstanceWithRequest(getString(R.string.trouble_syncing_title), getString(R.string.trouble_syncing_message), meeting, 2);
            showFragment(f, true);
        }
    }

    private void onMeetingCanceled() {
        trackMeetingCanceled();
        // canceled is set even when the view is hidden, so back and the menu still see it later.
        canceled = true;
        mProgressBar.setVisibility(View.GONE);

        // Visible changes run only while the fragment is alive and shown.
        if(UiUtils.isFragmentAlive(this) && isVisible()) {
            setTitleFromResource(R.string.meeting_canceled_title);
            getActivity().invalidateOptionsMenu();
            mCancelMeetingButton.setVisibility(View.GONE);
            mCancelReasonView.setVisibility(View.GONE);
            mCancelTitle.setText(R.string.meeting_canceled_title);
            mCancelSubtitle.setText(R.string.meeting_canceled_subtitle);
        }

        if(meeting != null) {
            meeting.setDuration(3);
        }
    }

    private void trackMeetingCanceled()
    {
        // Each metric sends the meeting's subject as MeetingId, so these need meeting to be set.
        MetricBuilder.forMetricAndIdentifier("view", "meetingCanceled")
                .withProperty("MeetingId", (Object) meeting.getSubject())
                .send();
    }

    private void trackCancelClick()
    {
        MetricBuilder.forMetricAndIdentifier("action", "meetingCancelMeetingButton")
                .withProperty("View", (Object) "meetingCancelMeeting")
                .withProperty("MeetingId", (Object) meeting.getSubject())
                .send();
    }

    private void trackDoneClick()
    {
        MetricBuilder.forMetricAndIdentifier("action", "meetingCancelMeetingDoneButton")
                .withProperty("View", (Object) "meetingCanceled")
                .withProperty("MeetingId", (Object) meeting.getSubject())
                .send();
    }

    private void trackReasonEdit()
    {
        MetricBuilder.forMetricAndIdentifier("action", "meetingCancelMeetingTextField")
                .withProperty("View", (Object) "meetingCancelMeeting")
                .withProperty("MeetingId", (Object) meeting.getSubject())
                .send();
    }

    private void setupReasonWatcher() {
        mCancelReasonText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank means empty or whitespace only: "  " keeps the button disabled, while " a"
                // enables it. The check runs on every change, so clearing the text disables the
                // button again.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(s)) {
                    enableCancelButton();
                } else {
                    disableCancelButton();
                }

                if(!reasonEdited)
                {
                    trackReasonEdit();
                    reasonEdited = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void enableCancelButton() {
        // Enabled buttons take the action bar colour and disabled ones grey; SRC_ATOP paints the
        // colour over the background's opaque area.
        ColorFilterUtils.applyColorFilter(mCancelMeetingButton.getBackground(), UiUtils.getActionBarColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        mCancelMeetingButton.setEnabled(true);
    }

    private void disableCancelButton() {
        ColorFilterUtils.applyColorFilter(mCancelMeetingButton.getBackground(), ContextCompat.getColor(getContext(), R.color.grey_color), PorterDuff.Mode.SRC_ATOP);
        mCancelMeetingButton.setEnabled(false);
    }

    private void showCancelError(StatusCodeError statusCodeError) {
        // The null check covers a failure event that arrives before the views are bound.
        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // Status 10005 gets the meeting-canceled title and message and updates the meeting as a
        // success does; any other status, or none, gets the generic trouble-syncing error.
        if (statusCodeError != null && statusCodeError.getStatusCode() == 10005) {
            if(UiUtils.isFragmentAlive(this) && isVisible()) {
                // This title is what the home handler compares against.
                setTitleFromResource(R.string.meeting_canceled_title);
                getActivity().invalidateOptionsMenu();
            }
            if(meeting != null) {
                meeting.setDuration(3);
            }
            BaseFragment f = RequestErrorFragment.newInstanceWithRequest(getString(R.string.meeting_canceled_title), getString(R.string.error_meeting_canceled_message), meeting, 4);
            showFragment(f, true);

        } else {
            BaseFragment f = RequestErrorFragment.newInstanceWithRequest(getString(R.string.trouble_syncing_title), getString(R.string.trouble_syncing_message), meeting, 2);
            showFragment(f, true);
        }
    }
}

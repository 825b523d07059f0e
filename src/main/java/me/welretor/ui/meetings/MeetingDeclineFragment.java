/*
 * Lets the user decline one meeting, passed in under the "REQUEST" argument. It shows the
 * meeting's date and time range and keeps the decline button disabled until the reason field holds
 * non-blank text. A click records a metric and then either queues a RespondMeetingJob or, when
 * offline, opens the sync error screen. The job's outcome comes back as Tagged EventBus events,
 * received from onCreate until onDestroy. Index 13 switches the screen to its declined state, and
 * index 14 opens a canceled or sync error screen. The requestSent and declined flags then decide
 * whether back, home and done finish the activity or pop two back-stack entries.
 */
package me.welretor.ui.meetings;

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
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ColorFilterUtils;
import me.welretor.util.DateUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingDeclineFragment extends BaseFragment {

    @BindView(R.id.reasonText) TextView mReasonText;

    @BindView(R.id.decline_meeting_button) View mDeclineMeetingButton;
    @BindView(R.id.decline_progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.meeting_button_title) TextView mMeetingButtonTitle;
    @BindView(R.id.meeting_time) TextView mMeetingtime;
    @BindView(R.id.decline_title) TextView mDeclineTitle;
    @BindView(R.id.decline_subtitle) TextView mDeclineSubtitle;
    @BindView(R.id.decline_reason) View mDeclineReasonView;

    /**
     * Read from the arguments in onViewCreated. Its subject serves as the meeting id for the job
     * and both metrics, and the decline and cancel handlers write a new value into it through
     * setDuration.
     */
    private Meeting request;

    /**
     * Set only when a job is actually queued, so an offline attempt still leaves back navigation
     * popping just this fragment.
     */
    private boolean requestSent;
    /**
     * Set by the success event. It makes the menu show Done and makes back and home leave the
     * whole decline flow.
     */
    private boolean declined;

    private boolean hasTrackedReasonEdit = false; // Track when reason edits first occur

    /**
     * The meeting is stored as a Serializable under "REQUEST", the same key onViewCreated reads
     * back.
     */
    public static MeetingDeclineFragment newInstance(Meeting request) {
        Bundle args = new Bundle();
        args.putSerializable("REQUEST", request);

        MeetingDeclineFragment fragment = new MeetingDeclineFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Index 13 signals a successful decline and 14 a failed one. Other indexes are ignored.
     * MAIN delivers on the main thread, so these handlers may update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Tagged<Meeting> tagged) {
        switch (tagged.getIndex()) {
            case 13:
                showDeclinedState();
                break;
            case 14:
                // A failure event without a value is dropped, so the screen stays in its declining
                // state.
                if(tagged.getValue() != null) {
                    onDeclineError(tagged.getValue().getService());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showNavigation();
        setTitleFromResource(R.string.decline_meeting);
        setHasOptionsMenu(true);

        // EventBus throws if the same subscriber registers twice, so the check guards against
        // repeated onCreate calls on a retained instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_decline, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        setTitleFromResource(R.string.decline_meeting);

        Bundle args = getArguments();
        // Times are formatted in the zone from the cloud config rather than the device zone.
        String timeZone = CloudConfigFileManager.loadConfig(WelreTorApplication.getInstance()).getTimeZoneId();

        request = (Meeting) args.getSerializable("REQUEST");

        // Returns before ButterKnife.bind, so no bound view is touched when the meeting is
        // missing.
        if (request == null) {
            Toast.makeText(getContext(), getString(R.string.meeting_missing_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        ButterKnife.bind(this, v);

        // The time line is filled only when an end time exists, because the format string takes
        // day, start and end. Otherwise the layout's own text stays.
        if (request.getEndTime() != null) {
            String meetingTime = v.getContext().getString(R.string.short_date_format,
                    DateUtils2.formatInZone(DateUtils2.DateFormatStyle.SHORT_DATE_MONTH_DAY_FORMAT, request.getDay(), timeZone),
                    DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, request.getTime(), timeZone),
                    DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, request.getEndTime(), timeZone));
            mMeetingtime.setText(meetingTime);
        }

        // Tints the spinner white so it shows against the button it sits on.
        ColorFilterUtils.applyColorFilter(mProgressBar.getIndeterminateDrawable(),
                ContextCompat.getColor(getContext(), (R.color.white)),
                PorterDuff.Mode.MULTIPLY);

        // The button starts disabled. The text watcher enables it once the reason is non-blank.
        disableDeclineButton();
        addReasonTextWatcher();
        mDeclineMeetingButton.setOnClickListener(this::onDeclineClicked);
    }

    private void onDeclineClicked(View view) {
        trackDeclineClicked();
        sendDeclineRequest();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes items added by other menu owners. Done appears only after declined is
        // set, and showDeclinedState calls invalidateOptionsMenu so this runs again.
        menu.clear();

        if (declined) {
            inflater.inflate(R.menu.done_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        switch (item.getItemId()) {
            case android.R.id.home:
                // The flow counts as finished when a job was sent or the title already reads the
                // declined status. In a TabFragmentActivity two entries are popped only when more
                // than two are stacked, for example a count of 3 drops to 1. With fewer entries
                // nothing happens.
                if (requestSent || (getActionBar() != null && getActionBar().getTitle().equals(getString(R.string.declined_meeting_status)))) {
                    if (getActivity() instanceof MeetingDetailsFragmentActivity) {
                        getActivity().finish();
                    } else if (getActivity() instanceof TabFragmentActivity && fragmentManager.getBackStackEntryCount() > 2) {
                        fragmentManager.popBackStack();
                        fragmentManager.popBackStack();
                    }
                } else {
                    // Before anything is sent, home just removes this fragment.
                    fragmentManager.popBackStack();
                }
                return true;
            // Done exists only in the declined state, so it always leaves the whole flow.
            case R.id.done:
                if (getActivity() instanceof MeetingDetailsFragmentActivity) {
                    getActivity().finish();
                } else if (getActivity() instanceof TabFragmentActivity && fragmentManager.getBackStackEntryCount() > 2) {
                    fragmentManager.popBackStack();
                    fragmentManager.popBackStack();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean handleBackPress(int code) {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        if (requestSent || declined) {
            if (getActivity() instanceof MeetingDetailsFragmentActivity) {
                getActivity().finish();
            } else if (getActivity() instanceof TabFragmentActivity && fragmentManager.getBackStackEntryCount() > 2) {
                fragmentManager.popBackStack();
                fragmentManager.popBackStack();
            }
        } else {
            fragmentManager.popBackStack();
        }

        return true;
    }

    private void sendDeclineRequest() {
        // The title, label, spinner and grey disabled button switch first, so a second tap cannot
        // queue another job.
        setTitleFromResource(R.string.declining_meeting);
        mMeetingButtonTitle.setText(R.string.declining_meeting);
        mProgressBar.setVisibility(View.VISIBLE);
        ColorFilterUtils.applyColorFilter(mDeclineMeetingButton.getBackground(),
                ContextCompat.getColor(getContext(), (R.color.grey_color)),
                PorterDuff.Mode.SRC_ATOP);
        mDeclineMeetingButton.setEnabled(false);
        // A job is queued only while online. Otherwise the progress bar is hidden and the sync
        // error screen is shown instead.
        if (!ImageUtils.isOfflineMode(getActivity())) {
            requestSent = true;
            // The outcome arrives later through onEvent as index 13 or 14.
            JobManagerSingleton.getInstance(getActivity()).addJob(new RespondMeetingJob(request.getSubject(),
                    false, null, false, false));
        } else {
            // Offline, the title and disabled button stay in the declining state behind the error
            // screen, which uses the same code 2 as a general sync failure.
            mProgressBar.setVisibility(View.GONE);
            showFragment(RequestErrorFragment.newInstanceWithRequest(
                    getString(R.string.trouble_syncing_title),
                    getString(R.string.trouble_syncing_message), request,
                    2), true);
        }
    }

    private void showDeclinedState() {
        // The flag and spinner change even when the fragment is hidden, so back handling and the
        // menu still reflect the decline. View updates need the fragment alive and visible.
        declined = true;
        mProgressBar.setVisibility(View.GONE);
        if (UiUtils.isFragmentAlive(this) && isVisible()) {
            setTitleFromResource(R.string.declined_meeting_status);
            getActivity().invalidateOptionsMenu();
            mDeclineMeetingButton.setVisibility(View.GONE);
            mDeclineReasonView.setVisibility(View.GONE);
            mDeclineTitle.setText(R.string.meeting_declined_title);
            mDeclineSubtitle.setText(R.string.meeting_declined_subtitle);
        }
        if (request != null) {
            // A successful decline writes 2, while a canceled meeting writes 3 in onDeclineError.
            request.setDuration(2);
        }
    }

    private void onDeclineError(final StatusCodeError error) {
        // The event can arrive before views are bound or after they are cleared, hence the null
        // check.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        // Status 10005 means the meeting has been canceled
        if (error != null && error.getStatusCode() == 10005) {
            // The title changes only while visible, but the error screen is shown in either case.
            if (UiUtils.isFragmentAlive(this) && isVisible()) {
                setTitleFromResource(R.string.meeting_canceled_title);
                getActivity().invalidateOptionsMenu();
            }
            if (request != null) {
                // Invite status 3 marks a canceled meeting, while a successful decline sets 2.
                request.setDuration(3);
            }
            // Code 4 marks the canceled screen, and code 2 marks the sync trouble screen below.
            showFragment(RequestErrorFragment.newInstanceWithRequest(
                    getString(R.string.meeting_canceled_title),
                    getString(R.string.error_meeting_canceled_message), request,
                    4), true);
        } else {
            showFragment(RequestErrorFragment.newInstanceWithRequest(
                    getString(R.string.trouble_syncing_title),
                    getString(R.string.trouble_syncing_message), request,
                    2), true);
        }
    }

    private void addReasonTextWatcher() {
        mReasonText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Blank means empty or whitespace only. For example, "  " keeps the button
                // disabled and " x" enables it.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(charSequence)) {
                    enableDeclineButton();
                } else {
                    disableDeclineButton();
                }
                // The metric is sent once per fragment instance, on the first edit of any kind.
                if (!hasTrackedReasonEdit) {
                    trackReasonChanged();
                    hasTrackedReasonEdit = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void enableDeclineButton() {
        // SRC_ATOP paints the action bar colour over the background, matching the grey used when
        // disabled.
        ColorFilterUtils.applyColorFilter(mDeclineMeetingButton.getBackground(),
                UiUtils.getActionBarColor(getActivity()),
                PorterDuff.Mode.SRC_ATOP);
        mDeclineMeetingButton.setEnabled(true);
    }

    private void disableDeclineButton() {
        ColorFilterUtils.applyColorFilter(mDeclineMeetingButton.getBackground(),
                ContextCompat.getColor(getContext(), (R.color.grey_color)),
                PorterDuff.Mode.SRC_ATOP);
        mDeclineMeetingButton.setEnabled(false);
    }

    private void trackReasonChanged() {
        // request is non-null here, because the reason field is bound only after the null check in
        // onViewCreated.
        MetricBuilder.forMetricAndIdentifier(
                "action",
                "meetingChangeResponseTextField")
                .withProperty("View", (Object) "meetingChangeResponse")
                .withProperty("MeetingId", (Object) request.getSubject())
                .send();
    }

    private void trackDeclineClicked() {
        // Shares the View property with the reason metric, so both actions group under the same
        // screen.
        MetricBuilder.forMetricAndIdentifier(
                "action",
                "meetingDeclineButton")
                .withProperty("View", (Object) "meetingChangeResponse")
                .withProperty("MeetingId", (Object) request.getSubject())
                .send();
    }
}

/*
 * Shows a meeting request for review, sends it as an invite, then switches the same screen to a
 * pending state. The Meeting and a retry flag come from the arguments. onViewCreated fills the
 * views, and sendInvite starts either from the button or once from onResume when the retry flag is
 * set. sendInvite hides the avatars, shows progress and calls ApiFacade.sendInvite. On success it
 * stores the returned meeting id and calls showPendingState; failures open a RequestErrorFragment.
 * The sending, requestSent and invitePending flags control resends, back behaviour and the
 * finished menu item.
 */
package me.welretor.ui.requestmeeting;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.Calendar;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.Meeting;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.meetings.MeetingCancelFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;
import me.welretor.util.Logger;
import me.welretor.views.CircularPersonView;

public class RequestConfirmationFragment extends BaseFragment {

    /**
     * Read from the arguments in onViewCreated and used by the send, cancel and metric methods. A
     * successful send writes the new meeting id into it through setSubject.
     */
    private Meeting request;
    private View meetingButton;
    private CircularPersonView meetingPerson;
    private CircularPersonView currentUser;
    private TextView meetingButtonTitle;
    private ProgressBar progressBar;
    private ViewGroup frameLayout;
    private TextView cancelButton;
    private ImageView doneImage;
    /**
     * Set when a send starts and cleared only in onApiError. Together with requestSent it stops
     * onResume from sending again and makes goBack finish the activity.
     */
    private boolean sending;
    /**
     * Copied from the arguments in onViewCreated, which runs before onResume; onResume consumes it
     * to send without a button tap.
     */
    private boolean confirmOnRetry;
    private boolean requestSent;
    /**
     * Becomes true only in showPendingState; onPrepareOptionsMenu reads it to decide whether the
     * finished item shows.
     */
    private boolean invitePending = false;

    public static RequestConfirmationFragment newInstance(Meeting request, boolean setConfirmClickOnRetry) {
        Bundle args = new Bundle();
        // The Meeting must be Serializable to fit in the Bundle. onViewCreated closes the activity
        // when it reads back null.
        args.putSerializable("REQUEST", request);
        args.putBoolean("confirmButtonClickOnRetry", setConfirmClickOnRetry);

        RequestConfirmationFragment fragment = new RequestConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_confirmation, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        setTitleFromResource(R.string.request_confirmation_send_invite_title);
        Bundle args = getArguments();
        request = (Meeting)args.getSerializable("REQUEST");
        confirmOnRetry = args.getBoolean("confirmButtonClickOnRetry");
        // Every view setup below reads request, so the screen exits before touching any view.
        if (request == null) {
            Toast.makeText(getContext(), getString(R.string.meeting_missing_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        doneImage = (ImageView)view.findViewById(R.id.done_image);
        progressBar = (ProgressBar)view.findViewById(R.id.base_list_progress);

        meetingButton = view.findViewById(R.id.meeting_button);
        // The button background must be a GradientDrawable or this cast throws. The fill and the
        // 2-pixel stroke both take the action bar color.
        GradientDrawable shape = (GradientDrawable) meetingButton.getBackground();
        shape.setColor(UiUtils.getActionBarColor(view.getContext()));
        shape.setStroke(2, UiUtils.getActionBarColor(view.getContext()));
        meetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sendInvite();
            }
        });
        meetingButtonTitle = (TextView)view.findViewById(R.id.meeting_button_title);

        cancelButton = (TextView)view.findViewById(R.id.cancel_meeting);
        cancelButton.setTextColor(UiUtils.getActionBarColor(view.getContext()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelFragment();
            }
        });

        frameLayout = (ViewGroup)view.findViewById(R.id.frameLayout);
        meetingPerson = (CircularPersonView)view.findViewById(R.id.meeting_person);
        final UserProfile meetee = request.getRequestee();
        currentUser = (CircularPersonView)view.findViewById(R.id.current_user);
        // The requestor avatar is set without a null check. When getRequestee returns null, the
        // requestee's avatar and name, title and company rows keep their inflated contents.
        currentUser.setPerson(request.getRequestor(), 1, null);

        if (meetee != null) {
            meetingPerson.setPerson(meetee, 1, null);
            TextView nameText = view.findViewById(R.id.user_name);
            nameText.setText(meetee.getDisplayName());
            TextView titleText = view.findViewById(R.id.title);
            titleText.setText(meetee.getTitle());
            TextView companyText = view.findViewById(R.id.company);
            companyText.setText(meetee.getCompany());
        }

        TextView messageText = view.findViewById(R.id.message);
        messageText.setText(request.getReason());

        TextView locationText = view.findViewById(R.id.location);
        locationText.setText(request.getLocation());

        showDateTime(view);

        // trackView exists on RequestMeetingActivity, so the view is logged only when that
        // activity hosts the fragment.
        if (isAdded() && getActivity() instanceof RequestMeetingActivity) {
            ((RequestMeetingActivity) getActivity()).trackView("meetingSendInvitePrompt");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items added by the activity or earlier fragments, so only finished_menu
        // items appear on this screen.
        menu.clear();
        inflater.inflate(R.menu.finished_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.finished);
        if (item != null) {
            // Hidden until showPendingState sets invitePending and calls invalidateOptionsMenu,
            // which reruns this method.
            item.setVisible(isInvitePending());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.finished:
                // Once the invite is pending, finished closes the whole request flow.
                getActivity().finish();
                return true;

            case android.R.id.home:
                trackAction("meetingBackButton", "meetingSendInvitePrompt");
                // goBack decides between finishing the activity and popping one step, based on the
                // send flags.
                goBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends at most once: the flag is cleared in the field and in the arguments, so returning
        // to this screen does not send the same invite again.
        if (confirmOnRetry && !sending && !requestSent) {
            confirmOnRetry = false;
            getArguments().putBoolean("confirmButtonClickOnRetry", false);
            sendInvite();
        }
    }

    private void showDateTime(View view) {
        TextView dateText = view.findViewById(R.id.time);
        TextView dateTimeText = view.findViewById(R.id.meeting_time);

        // The end time is the start plus getMinutes. For example, a 14:00 start with 30 minutes
        // gives 14:30, and the text shows the day, 14:00 and 14:30 through short_date_format.
        Calendar cal = Calendar.getInstance();
        cal.setTime(request.getTime());
        cal.add(Calendar.MINUTE, request.getMinutes());

        // All three values are formatted in the zone from the cloud config rather than in the
        // device zone. Calendar.add above works in the device's default zone.
        String timeZone = CloudConfigFileManager.loadConfig(WelreTorApplication.getInstance()).getTimeZone();

        String displayDate = view.getContext().getString(R.string.short_date_format,
                DateUtils2.formatInZone(DateUtils2.DateFormatStyle.SHORT_DATE_MONTH_DAY_FORMAT, request.getDay(), timeZone),
                DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, request.getTime(), timeZone),
                DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, cal.getTime(), timeZone));

        // The same string goes into both the time and meeting_time views.
        dateText.setText(displayDate);
        dateTimeText.setText(displayDate);
    }

    private boolean isInvitePending() {
        return invitePending;
    }

    private void showCancelFragment() {
        trackCancelClick();
        MeetingCancelFragment meetingCancelFragment = MeetingCancelFragment.newInstance(request);
        showFragment(meetingCancelFragment, true);
    }

    private void trackCancelClick() {
        // Merges the date of getDay with the hour and minute of getTime, reading both in the
        // device zone. For example, a day value at midnight and a time of 14:30 give that day at
        // 14:30 with seconds set to 0.
        Calendar meetingTime = Calendar.getInstance();
        meetingTime.setTime(request.getTime());

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(request.getDay());
        startDate.set(Calendar.HOUR_OF_DAY, meetingTime.get(Calendar.HOUR_OF_DAY));
        startDate.set(Calendar.MINUTE, meetingTime.get(Calendar.MINUTE));
        startDate.set(Calendar.SECOND, 0);

        MetricBuilder metricBuilder = MetricBuilder.forMetricAndIdentifier("action", "meetingCancelButton")
                .withProperty("View", (Object) "meetingInvitePending")
                .withProperty("DateTime", startDate.getTimeInMillis())
                .withProperty("Location", (Object) request.getLocation())
                .withProperty("Description", (Object) request.getReason());
        metricBuilder.send();
    }

    private void trackAction(String identifier, String view) {
        MetricBuilder metricBuilder = MetricBuilder.forMetricAndIdentifier("action", identifier)
                .withProperty("View", (Object) view);
        metricBuilder.send();
    }

    private void trackSendInvite() {
        if (request == null) {
            return;
        }
        Calendar meetingTime = Calendar.getInstance();
        meetingTime.setTime(request.getTime());

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(request.getDay());
        startDate.set(Calendar.HOUR_OF_DAY, meetingTime.get(Calendar.HOUR_OF_DAY));
        startDate.set(Calendar.MINUTE, meetingTime.get(Calendar.MINUTE));
        startDate.set(Calendar.SECOND, 0);

        MetricBuilder metricBuilder = MetricBuilder.forMetricAndIdentifier("action", "sendInviteButton")
                .withProperty("View", (Object) "meetingSendInvitePrompt")
                .withProperty("DateTime", startDate.getTimeInMillis())
                .withProperty("Location", (Object) request.getLocation())
                .withProperty("Description", (Object) request.getReason());
        // The notes go out as ItemId only for pending requests; other requests send the same
        // metric without it.
        if (request.isPending()) {
            metricBuilder.withProperty("ItemId", (Object) request.getNotes());
        }
        metricBuilder.send();
    }

    private void sendInvite() {
        // Each call logs a metric first. The button is disabled right after, so further taps
        // cannot start another send while this screen shows the sending state.
        trackSendInvite();
        sending = true;
        setTitleFromResource(R.string.sending);
        meetingButtonTitle.setText(R.string.sending);
        meetingButton.setEnabled(false);
        meetingPerson.setVisibility(View.GONE);
        currentUser.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiFacade.sendInvite(request, new ApiResponseListener<CreateMeetingResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("onErrorResponse " + error);
                // The callback can arrive after the user has left the screen. Without this check,
                // the view and fragment calls below would run against a finished activity.
                if (!UiUtils.isActivityAlive(getActivity())) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // A network-level failure shows the generic syncing error, passing the request and
                // code 2 to RequestErrorFragment.
                showFragment(RequestErrorFragment.newInstanceWithRequest(getString(R.string.trouble_syncing_title),
                        getString(R.string.trouble_syncing_message), request, 2), true);
            }

            @Override
            protected void onApiError(StatusCodeError error) {
                Logger.log("handleServerError " + error);
                if (!UiUtils.isActivityAlive(getActivity())) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                sending = false;
                requestSent = false;
                // Status 10001 picks the time-slot-gone message with code 1. Every other server
                // status falls through to the syncing message with code 2.
                if (error.getStatusCode() == 10001) {
                    showFragment(RequestErrorFragment.newInstanceWithRequest(getString(R.string.time_slot_gone_message_title),
                            getString(R.string.time_slot_gone_message), request, 1), true);
                } else {
                        showFragment(RequestErrorFragment.newInstanceWithRequest(getString(R.string.trouble_syncing_title),
                                getString(R.string.trouble_syncing_message), request, 2), true);
                }
            }

            @Override
            protected void onSuccess(ApiResponse<CreateMeetingResponse> response) {
                Logger.log("Response " + response);
                if (response.isSuccess()) {
                    // requestSent is set before the activity check, so the flag records the server
                    // result even when the screen is no longer updated.
                    requestSent = true;
                    CreateMeetingResponse createMeetingResponse = response.getValue();
                    Logger.logDebug("Response " + createMeetingResponse);
                    if (UiUtils.isActivityAlive(getActivity())) {
                        setTitleFromResource(R.string.pending_meeting);
                        if (request != null) {
                            // Stores the server's meeting id on the request, so later uses of it,
                            // such as MeetingCancelFragment from the cancel button, carry the
                            // created meeting's id.
                            request.setSubject(createMeetingResponse.getMeetingId());
                        }
                        showPendingState();
                    }
                }
            }
        });
    }

    private void showPendingState() {
        final Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        doneImage.setVisibility(View.VISIBLE);
        doneImage.startAnimation(fadeIn);
        meetingButton.setVisibility(View.GONE);
        cancelButton.setText(R.string.cancel_pending_meeting);
        cancelButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Set before invalidateOptionsMenu below, so onPrepareOptionsMenu sees true and shows the
        // finished item.
        invitePending = true;
        final RequestMeetingActivity activity = (RequestMeetingActivity)getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.invalidateOptionsMenu();
            // After 2000 ms the checkmark is hidden and the two avatars fade back in with the same
            // animation. Posting on cancelButton runs the Runnable through that view's message
            // queue.
            cancelButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doneImage.setVisibility(View.GONE);
                    meetingPerson.startAnimation(fadeIn);
                    currentUser.startAnimation(fadeIn);
                    meetingPerson.setVisibility(View.VISIBLE);
                    currentUser.setVisibility(View.VISIBLE);
                    // Checked again because the activity may have started finishing during the
                    // delay.
                    if (!activity.isFinishing()) {
                        activity.trackView("meetingInvitePending");
                    }
                }
            }, 2000);
        }
    }

    protected void goBack() {
        // Once the invite is being sent or was sent, close the activity instead of going back a step
        if ((sending || requestSent) && (getActivity() instanceof RequestMeetingActivity)) {
            getActivity().finish();
        } else {
            // Before any send, back returns to the previous step of the flow instead of closing
            // it.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}

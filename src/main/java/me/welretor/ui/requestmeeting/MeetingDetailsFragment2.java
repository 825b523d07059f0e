/*
 * Collects the details of a meeting request (description, location, an optional booth staff member
 * and a duration) and hands them to the MeetingRequestManager shared through
 * RequestMeetingActivity. Which of the two factories built the arguments decides whether the
 * request targets a single user or an exhibitor booth, and that calling source later decides which
 * fields isFormValid demands. Child pickers report back through EventBus as Tagged<ValueHolder>
 * events, which onEvent routes by tag to update the adapter and the manager before popping the
 * picker. The Next menu item is enabled only while the form is valid, and it leads to
 * MeetingTimesFragment, or to RequestErrorFragment when offline mode is unavailable.
 */
package me.welretor.ui.requestmeeting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.events.Tagged;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Meeting;
import me.welretor.model.UserProfile;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.DividerItemDecoration;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ConnectivityChangeListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingDetailsFragment2 extends BaseFragment implements ConnectivityChangeListener.Listener {

    /**
     * Tags carried by Tagged events and dispatched in onEvent; MeetingTimesAdapter posts
     * MEETING_TIME_SELECTED when a time slot is tapped.
     */
    static final int DURATION_SELECTED = 0;
    static final int STAFF_SELECTED = 1;
    static final int MEETING_TIME_SELECTED = 2;
    static final int DURATION_BUTTON_CLICKED = 3;
    static final int BOOTH_STAFF_BUTTON_CLICKED = 4;

    private ConnectivityChangeListener connectivityMonitor;
    private String offerId;
    private String exhibitorItemId;
    private String boothIdentifier;
    /**
     * Read from the arguments in loadArguments, and read again each time the booth staff button is
     * pressed.
     */
    private List<UserProfile> boothStaffList;
    private String exhibitorName;
    private RecyclerView recyclerView;
    private LinearLayout noConnectionLayout;

    private RequestDetailsAdapter adapter;
    private UserProfile user;
    private MeetingRequestManager requestManager;
    /**
     * Staff member picked in the booth staff picker; it is cleared when that picker opens and is
     * required by isFormValid for exhibitor requests.
     */
    private UserProfile selectedStaff;
    /**
     * Set only in loadArguments, from the ordinal stored by either factory.
     */
    private RequestMeetingActivity.CallingSource callingActivity;


    /**
     * Builds the variant for a request aimed at one user; the calling source travels as its
     * ordinal and is turned back into the enum by CallingSource.fromCode in loadArguments.
     */
    public static MeetingDetailsFragment2 newInstance(UserProfile user, RequestMeetingActivity.CallingSource callingSource) {
        Bundle args = new Bundle();
        args.putSerializable("User", user);
        args.putInt("CALLING_ACTIVITY", callingSource.ordinal());
        MeetingDetailsFragment2 fragment = new MeetingDetailsFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the exhibitor variant; no user is stored, so loadArguments needs a non-empty
     * exhibitorItemId to carry on.
     */
    public static MeetingDetailsFragment2 newInstance(String offerId, String exhibitorItemId,
                                                      String boothIdentifier, List<UserProfile> boothStaffList,
                                                      String exhibitorName, RequestMeetingActivity.CallingSource callingSource) {
        Bundle args = new Bundle();
        args.putString("targetedOfferID", offerId);
        args.putString("exhibitorItemID", exhibitorItemId);
        args.putString("boothIdentifier", boothIdentifier);
        // The list is stored as Serializable and cast back to ArrayList when read, so callers must
        // pass an ArrayList.
        args.putSerializable("boothStaffList", (Serializable) boothStaffList);
        args.putString("exhibitorName", exhibitorName);
        args.putInt("CALLING_ACTIVITY", callingSource.ordinal());
        MeetingDetailsFragment2 fragment = new MeetingDetailsFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any String posted on the default EventBus rebuilds the options menu, which re-runs
     * onPrepareOptionsMenu and so re-checks isFormValid for the Next button.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(String event) {
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Tagged<ValueHolder> taggedValue) {
        ValueHolder value = taggedValue.getValue();
        // Each branch handles the reply from one picker or one button tap; tags not listed fall
        // through and are ignored.
        switch (taggedValue.getIndex()) {
            case BOOTH_STAFF_BUTTON_CLICKED:
                // Clearing the selection first keeps an exhibitor form invalid until
                // STAFF_SELECTED delivers a new choice.
                selectedStaff = null;
                boothStaffList = (ArrayList<UserProfile>) getArguments().getSerializable("boothStaffList");
                UiUtils.hideKeyboard(getActivity());
                // The picker opens only when there is at least one staff member; otherwise the tap
                // has no effect.
                if (boothStaffList != null && !boothStaffList.isEmpty()) {
                    trackStaffButton();
                    showFragment(BoothStaffFragment.newInstance(boothStaffList), true);
                }
                break;
            case DURATION_SELECTED:
                int minutes = (int) value.getValue();
                // A full hour is shown in hours and anything else in minutes: 60 becomes
                // time_meeting(1, hour), while 30 becomes time_meeting(30, minute).
                String time = (minutes == 60) ? getString(R.string.hour) : getString(R.string.minute);
                int duration = (minutes == 60) ? 1 : minutes;
                adapter.setDuration(getString(R.string.time_meeting, duration, time));
                // The availability query is re-sent with the new length only for a user-targeted
                // request; in either case the length is stored on the manager before the picker is
                // popped.
                if (user != null) {
                    requestManager.sendRequest(user, minutes);
                }
                requestManager.setDuration(minutes);
                ((RequestMeetingActivity) getActivity()).navigateBack();
                break;

            case MEETING_TIME_SELECTED:
                // The slot's day and time are copied into the request, and the request is marked
                // private when booth staff selection is in use.
                Meeting meeting = (Meeting) value.getValue();
                requestManager.setEndTime(meeting.getTime());
                requestManager.setStartTime(meeting.getDay());
                requestManager.setPrivate(adapter.isStaffSelectable());

                // The exhibitor item id is recorded as the request note only once a staff member
                // has been chosen.
                if (selectedStaff != null) {
                    requestManager.setNote(exhibitorItemId);
                }

                // A targeted offer id, when present, is stored as the request's venue.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(offerId)) {
                    requestManager.getRequest().setVenue(offerId);
                }
                trackMeetingTime(meeting);
                UiUtils.hideKeyboard(getActivity());
                // With offline mode available, the confirmation screen shows the finished request;
                // otherwise the trouble-syncing error screen receives the same request together
                // with the value 2.
                if (WelreTorApplication.getInstance().isOfflineModeAvailable()) {
                    showFragment(RequestConfirmationFragment.newInstance(requestManager.getRequest(), false), true);
                } else {
                    showFragment(RequestErrorFragment.newInstanceWithRequest(getString(R.string.trouble_syncing_title), getString(R.string.trouble_syncing_message), requestManager.getRequest(), 2), true);
                }
                break;
            case DURATION_BUTTON_CLICKED:
                trackAction("meetingDurationButton", "meetingDetails");
                UiUtils.hideKeyboard(getActivity());
                // The picker is given the duration currently stored on the request.
                showFragment(MeetingDurationFragment.newInstance(requestManager.getRequest().getSelectedDuration()), true);
                break;
            case STAFF_SELECTED:
                UserProfile staffMember = (UserProfile) value.getValue();
                // A null choice resets the staff row to its prompt text and removes the recipient;
                // selectedStaff keeps its value, which is null after BOOTH_STAFF_BUTTON_CLICKED.
                if (staffMember == null) {
                    adapter.setStaffHeader(getString(R.string.choose_booth_staff));
                    adapter.setStaffPrompt(getString(R.string.pick_staff_member));
                    requestManager.setRecipient(null);
                } else {
                    adapter.setStaffHeader(staffMember.getFirstName2() + " " + staffMember.getLastName2());
                    adapter.setStaffPrompt(staffMember.getTitle());
                    requestManager.setRecipient(staffMember);
                    selectedStaff = staffMember;
                    // Availability is fetched for the chosen staff member, using the minutes
                    // already on the request.
                    int minutesToSend = requestManager.getRequest().getMinutes();
                    requestManager.sendRequest(staffMember, minutesToSend);
                }
                ((RequestMeetingActivity) getActivity()).navigateBack();
                break;
        }
    }

    @Override
    public void onCreate(Bundle saveState) {
        super.onCreate(saveState);
        setHasOptionsMenu(true);
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        connectivityMonitor = new ConnectivityChangeListener(getContext(), this);
        // The host activity's requestLocationPermission returns the MeetingRequestManager shared
        // with the other request screens; the cast requires RequestMeetingActivity as the host.
        requestManager = ((RequestMeetingActivity) getActivity()).requestLocationPermission();
        // Arguments are read here, before any view exists, so that onViewCreated can use user,
        // exhibitorItemId and callingActivity.
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.recycler_layout, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        noConnectionLayout = view.findViewById(R.id.no_connection_parent_layout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        setTitleFromResource(R.string.details);

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The adapter is built only once per fragment instance, so entered text survives when the
        // view is recreated after returning from a picker.
        if (adapter == null) {
            adapter = new RequestDetailsAdapter();
            // An exhibitor request with an item id makes the staff row selectable and prefills the
            // location with the booth title; a user request shows the user's name and title in the
            // staff row instead.
            switch (callingActivity) {
                case EXHIBITOR_PROFILE:
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(exhibitorItemId)) {
                        adapter.setStaffSelectable(true);
                        adapter.setLocation(getBoothTitle());
                    }
                    break;
                case USER_PROFILE:
                    adapter.setStaffHeader(user.getFullName());
                    adapter.setStaffPrompt(user.getTitle());
                    break;
                default:
                    break;
            }
            // In the exhibitor variant, user is null at this point.
            adapter.setSelectedStaff(user);
        }
        // Each new view has a fresh RecyclerView, so the divider is added once per view.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null, false, true));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((RequestMeetingActivity) getActivity()).trackView("meetingDetails");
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
        // Clearing first drops any items left by other fragments before the Next menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.next_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.next);
        if (menuItem != null) {
            // Next stays disabled until isFormValid holds.
            menuItem.setEnabled(isFormValid());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem in) {
        switch (in.getItemId()) {
            case android.R.id.home:
                trackAction("meetingBackButton", "meetingDetails");
                // Home abandons the whole flow: the activity finishes with RESULT_CANCELED.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                return true;

            case R.id.next:
                if (isFormValid()) {
                    UiUtils.hideKeyboard(getActivity());
                    trackAction("meetingNextButton", "meetingDetails");
                    // The adapter's text fields are copied into the request before leaving,
                    // because only the manager is shared with the next screens.
                    requestManager.setSubject(adapter.getDescription());
                    requestManager.setLocation(adapter.getLocation());

                    proceedToRequest();
                }
                return true;
        }
        return super.onOptionsItemSelected(in);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is first set from the offline-mode flag, and the monitor then reports later
        // changes until onPause unregisters it.
        updateConnectionState();
        connectivityMonitor.register();

    }

    @Override
    public void onPause() {
        super.onPause();
        connectivityMonitor.unregister();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Callbacks that arrive before onCreateView has run are ignored.
        if (noConnectionLayout == null) {
            return;
        }

        if (!isConnected) {
            noConnectionLayout.setVisibility(View.VISIBLE);
        } else {
            noConnectionLayout.setVisibility(View.GONE);
        }
    }



    private void loadArguments() {
        Bundle args = getArguments();
        // user is null in the exhibitor variant, and the exhibitor fields are null in the user
        // variant.
        user = (UserProfile) args.getSerializable("User");

        offerId = args.getString("targetedOfferID");
        exhibitorItemId = args.getString("exhibitorItemID");
        boothIdentifier = args.getString("boothIdentifier");
        boothStaffList = (ArrayList<UserProfile>) args.getSerializable("boothStaffList");
        exhibitorName = args.getString("exhibitorName");
        // With neither a user nor an exhibitor item there is nobody to meet, so a toast is shown
        // and the activity closes; callingActivity then stays null.
        if (user == null && org.apache.commons.lang3.StringUtils.isEmpty(exhibitorItemId)) {
            Toast.makeText(getContext(), getString(R.string.user_missing_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            int callingSource = args.getInt("CALLING_ACTIVITY", -1);

            // -1 is the default for a missing key; both factories always store the ordinal, so
            // this only fires for arguments built some other way.
            if (callingSource == -1) {
                throw new IllegalArgumentException("Calling Activity not supplied");
            }

            callingActivity = RequestMeetingActivity.CallingSource.fromCode(callingSource);
        }
    }

    private void proceedToRequest() {
        // This uses the same offline check as MEETING_TIME_SELECTED; times are then fetched for
        // the chosen staff member in the exhibitor variant, and for the argument user otherwise.
        if (!WelreTorApplication.getInstance().isOfflineModeAvailable()) {
            showFragment(RequestErrorFragment.newInstanceWithRequest(getString(R.string.trouble_syncing_title), getString(R.string.trouble_syncing_message), requestManager.getRequest(), 2), true);
        } else {
            if (adapter.isStaffSelectable()) {
                showFragment(MeetingTimesFragment.newInstance(selectedStaff), true);
            } else {
                showFragment(MeetingTimesFragment.newInstance(user), true);
            }
        }
    }

    private void trackMeetingTime(Meeting meeting) {
        // Takes the calendar date from the meeting's day, and the hour (Calendar.HOUR, the 12-hour
        // field) and minute from its time. It then zeroes the seconds and reports the combined
        // instant in milliseconds. When the meeting comes from MeetingTimesAdapter, both dates
        // hold the same slot.
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(meeting.getTime());
        Calendar dayCal = Calendar.getInstance();
        dayCal.setTime(meeting.getDay());
        int hour = timeCal.get(Calendar.HOUR);
        int min = timeCal.get(Calendar.MINUTE);
        dayCal.set(Calendar.HOUR, hour);
        dayCal.set(Calendar.MINUTE, min);
        dayCal.set(Calendar.SECOND, 0);
        MetricBuilder.forMetricAndIdentifier("action", "meetingTimeButton")
                .withProperty("View", (Object) "meetingTimes")
                .withProperty("DateTime", dayCal.getTimeInMillis()).send();
    }

    /**
     * Sends an action metric tagged with the view it came from.
     */
    private void trackAction(String action, String view) {
        MetricBuilder.forMetricAndIdentifier("action", action)
                .withProperty("View", (Object) view).send();
    }

    private boolean isFormValid() {

        // Example: an exhibitor request with location and description filled in but no staff
        // chosen is invalid, while the same user request is valid; any other calling source never
        // enables Next.
        if(callingActivity.equals(RequestMeetingActivity.CallingSource.EXHIBITOR_PROFILE))
        {
            return (adapter != null && !org.apache.commons.lang3.StringUtils.isEmpty(adapter.getLocation()) && !org.apache.commons.lang3.StringUtils.isEmpty(adapter.getDescription())&&selectedStaff!=null);
        }
        else if(callingActivity.equals(RequestMeetingActivity.CallingSource.USER_PROFILE))
        {
            return (adapter != null && !org.apache.commons.lang3.StringUtils.isEmpty(adapter.getLocation()) && !org.apache.commons.lang3.StringUtils.isEmpty(adapter.getDescription()));
        }
        return false;
    }

    private void updateConnectionState() {
        // Mirrors onConnectivityChanged, but reads the application's offline-mode flag instead of
        // a connectivity callback.
        if (!WelreTorApplication.getInstance().isOfflineModeAvailable()) {
            noConnectionLayout.setVisibility(View.VISIBLE);
        } else {
            noConnectionLayout.setVisibility(View.GONE);
        }
    }

    private String getBoothTitle() {
        // An empty identifier falls back to the plain booth string, and an identifier that already
        // contains it is used as is; any other identifier is formatted through booth_x.
        String booth;
        // Check whether the booth identifier already contains the word "booth"
        if (org.apache.commons.lang3.StringUtils.isEmpty(boothIdentifier)) {
            booth = getContext().getString(R.string.booth);
        } else if (boothIdentifier.contains(getContext().getString(R.string.booth))) {
            booth = boothIdentifier;
        } else {
            booth = getContext().getString(R.string.booth_x, boothIdentifier);
        }

        String title;
        // Example: a 45-character exhibitor name, a space and an 8-character booth part make 54
        // characters, which is over 50, so only the booth part is returned.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(exhibitorName)) {
            title = exhibitorName + " " + booth;
        } else {
            title = booth;
        }

        // Max length is 50 chars, otherwise use just the booth part
        if (title.length() > 50) {
            title = booth;
        }
        return title;
    }

    private void trackStaffButton() {
        // Unlike trackAction, this metric carries no View property.
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("meetingBoothStaffButton")
                .send();
    }
}

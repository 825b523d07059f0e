/*
 * Shows the person being asked for a meeting and a grid of their free time slots. It reuses the
 * response already held by the MeetingRequestManager shared through RequestMeetingActivity.
 * Without one, it registers a listener that removes itself after its first callback and then sends
 * the request with the stored duration. A success fills MeetingTimesAdapter, while an error opens
 * RequestErrorFragment; taps on a slot leave through EventBus from the adapter, not through this
 * fragment.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;
import me.welretor.views.CircularPersonView;

public class MeetingTimesFragment extends BaseFragment {
    /**
     * A required argument; onViewCreated throws without it.
     */
    private UserProfile user;
    RecyclerView recyclerView;
    private MeetingTimesAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;

    public static MeetingTimesFragment newInstance(UserProfile user) {
        Bundle args = new Bundle();
        args.putSerializable("User", user);
        MeetingTimesFragment fragment = new MeetingTimesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle saveState) {
        super.onCreate(saveState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_meeting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setTitleFromResource(R.string.request_time_title);

        progressBar = view.findViewById(R.id.base_list_progress);
        // The spinner shows until showTimes or the error callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        user = (UserProfile) getArguments().getSerializable("User");
        if (user == null) {
            throw new IllegalArgumentException("User not supplied");
        }

        // Setup user content
        CircularPersonView image = view.findViewById(R.id.user_image);
        image.setPerson(user, 1, null);

        ((TextView) view.findViewById(R.id.name)).setText(user.getFullName());
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        ((TextView) view.findViewById(R.id.title)).setText(user.getTitle());

        // Setup the time slot list
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Hidden until times arrive.
        recyclerView.setVisibility(View.GONE);

        // Three columns, with getSpanSize letting day headers take a whole row.
        final GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter field is read at layout time, after it has been assigned below.
                return adapter.getSpanSize(position);
            }
        });
        adapter = new MeetingTimesAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MeetingTimesAdapter.SpacingItemDecoration(adapter));
        recyclerView.setLayoutManager(layoutManager);

        final MeetingRequestManager requestManager = ((RequestMeetingActivity) getActivity()).requestLocationPermission();
        if (requestManager != null) {
            MeetingRequestResponse response = requestManager.getResponse();
            if (response == null) {
                // The listener removes itself after a success or an error, so later responses from
                // the shared manager no longer reach this screen.
                requestManager.addListener(new MeetingRequestManager.MeetingRequestListener() {
                    @Override
                    public void onSuccess(MeetingRequestResponse response) {
                        showTimes(response);
                        requestManager.removeListener(this);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        showFragment(RequestErrorFragment.newInstanceWithRequest(getString(R.string.trouble_syncing_title), getString(R.string.trouble_syncing_message), requestManager.getRequest(), 2), true);
                        requestManager.removeListener(this);
                    }
                });
                // Sent only after the listener is added, so the reply is not missed.
                requestManager.sendRequest(user, requestManager.getDuration());
            } else {
                // A response the manager already holds is shown at once, without a new request.
                showTimes(response);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((RequestMeetingActivity) getActivity()).trackView("meetingTimes");
    }

    @Override
    public void onDestroy() {
        // The shared manager's listeners are cleared so that none registered here outlives the
        // fragment.
        MeetingRequestManager requestManager = ((RequestMeetingActivity) getActivity()).requestLocationPermission();
        if (requestManager != null) {
            requestManager.clearListeners();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem in) {
        switch (in.getItemId()) {
            case android.R.id.home:
                // Back returns to the previous screen within the activity instead of finishing it.
                trackAction("meetingBackButton", "meetingTimes");
                ((RequestMeetingActivity) getActivity()).navigateBack();
                return true;
        }
        return super.onOptionsItemSelected(in);
    }

    private void trackAction(String action, String view) {
        MetricBuilder.forMetricAndIdentifier("action", action)
                .withProperty("View", (Object) view).send();
    }

    private void updateEmptyState(MeetingRequestResponse response) {
        // A null response, a null slot list or an empty list all count as empty; the empty view is
        // shown here and never hidden again.
        if (response == null || response.getAvailableTimeSlots() == null || response.getAvailableTimeSlots().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showTimes(MeetingRequestResponse response) {
        // The list is made visible before updateEmptyState, which may hide it again for an empty
        // result.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        updateEmptyState(response);
        adapter.setTimes(response);
    }


}

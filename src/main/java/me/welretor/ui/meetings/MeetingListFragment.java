/*
 * Shows the user's scheduled meetings as a list. onViewCreated sets up the view, and each onResume
 * sends a view metric and requests the meetings through ApiFacade. The reply reaches
 * MeetingListCallback, which stores the whole list on the fragment, shows the list, filters and
 * sorts it into MeetingScheduleAdapter, and then sets the empty view. The stored meetings field
 * lasts as long as the fragment instance, so a recreated view is filled from it before the next
 * load returns. Network and server errors hide the progress bar and open an error screen, but only
 * while the fragment is resumed.
 */
package me.welretor.ui.meetings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Meeting2;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.requestmeeting.RequestErrorFragment;
import me.welretor.ui.util.DividerItemDecoration;
import me.welretor.util.Logger;

public class MeetingListFragment extends BaseFragment
{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNavigation();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meetings_main, container, false);
    }

    @BindView(R.id.pendingInvites)
    RecyclerView pendingInvites;

    @BindView(R.id.scheduledMeetings)
    RecyclerView scheduledMeetingsList;

    private MeetingScheduleAdapter adapter;
    private TextView emptyView;
    private List<Meeting2> meetings;
    private ProgressBar progressBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setTitleFromResource(R.string.meetings_title);
        // Binding must come before the RecyclerView setup below, since scheduledMeetingsList stays
        // null until ButterKnife fills it.
        ButterKnife.bind(this, view);
        progressBar = view.findViewById(R.id.base_list_progress);
        // The spinner stays visible until a reply or an error arrives, unless cached meetings are
        // shown below.
        progressBar.setVisibility(View.VISIBLE);

        emptyView = view.findViewById(R.id.empty_view);

        scheduledMeetingsList.setLayoutManager(new LinearLayoutManager(scheduledMeetingsList.getContext(), LinearLayoutManager.VERTICAL,
          false));
        scheduledMeetingsList
          .addItemDecoration(new DividerItemDecoration(androidx.core.content.ContextCompat.getDrawable(scheduledMeetingsList.getContext(), R.drawable.grey_horizontal_line),
              false, false));

        // Each new view gets a fresh, empty adapter, so rows appear only after populateAdapter
        // runs.
        adapter = new MeetingScheduleAdapter(getActivity());
        scheduledMeetingsList.setAdapter(adapter);

        // Reuses the list kept from an earlier reply when the fragment outlives its view, so rows
        // show without waiting for the reload started in onResume.
        if (meetings != null && !meetings.isEmpty()) {
            showMeetingList();
            populateAdapter(meetings);
            updateEmptyState(meetings);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackViewAll();
        // Runs on every resume, so coming back to this screen always fetches the list again and
        // rebuilds it.
        loadMeetings();
    }

    private void loadMeetings() {
        // The callback holds the fragment only weakly, so a pending request does not keep a closed
        // screen in memory.
        ApiFacade.loadOptions(new MeetingListCallback(this));
    }

    /**
     * The adapter always reports one extra row for its header, so a count of 1 or less means no
     * meeting rows. The empty view is hidden again once there are meeting rows.
     */
    private void updateEmptyState(List<Meeting2> meetings) {
        // The adapter count catches lists whose meetings were all filtered out. For three meetings
        // that all have status id 1, meetings is non-empty but the count is 1, so the empty view
        // shows. This check must run after populateAdapter.
        if (meetings == null || meetings.isEmpty() || (adapter != null && adapter.getItemCount() <= 1)) {
            emptyView.setVisibility(View.VISIBLE);
            scheduledMeetingsList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Called before updateEmptyState, which may hide the list again when no meeting survives the
     * filter.
     */
    private void showMeetingList() {
        progressBar.setVisibility(View.GONE);
        scheduledMeetingsList.setVisibility(View.VISIBLE);
    }

    /**
     * Meetings are dropped when the first member's invite status is 2 or 3 or the meeting status
     * is 1, then sorted by start time. A meeting without members is kept.
     */
    private void populateAdapter(List<Meeting2> meetings) {
        // Filters into a new list, so fragment.meetings keeps every item and the adapter holds a
        // reference to this filtered copy.
        List<Meeting2> cleaned = new ArrayList<>();
        for (Meeting2 m : meetings) {
            List<Meeting2.MeetingMember> members = m.getMembers();
            int inviteStatus = members == null || members.isEmpty() ? 0 : members.get(0).getInviteStatusId();
            if (inviteStatus != 2 && inviteStatus != 3 && m.getStatusId() != 1) {
                cleaned.add(m);
            }
        }
        Collections.sort(cleaned, new Meeting2.MeetingStartComparator());
        adapter.setMeetings(cleaned);
    }

    private void trackViewAll() {
        MetricBuilder.forMetricAndIdentifier("view", "meetingViewAll").send();
    }

    @Override
    public String getScreenName() {
        return "meetingViewAll";
    }

    /**
     * Static, with a weak reference, so it holds no strong link to the fragment. Each handler
     * resolves the reference and does nothing when the fragment is gone or has no context.
     */
    private static class MeetingListCallback extends ApiResponseListener<Meeting2>
    {
        private WeakReference<MeetingListFragment> fragmentRef;

        MeetingListCallback(final MeetingListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            Logger.log("onErrorResponse");
            // The base listener handles the error first, and then the error screen is shown.
            super.onErrorResponse(error);
            MeetingListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {
                showSyncError(fragment);
            }
        }

        @Override
        protected void onApiError(final StatusCodeError statusError) {
            Logger.log("handleServerError");
            super.onApiError(statusError);
            MeetingListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {
                showSyncError(fragment);
            }
        }

        @Override
        protected void onSuccess(final ApiResponse<Meeting2> response) {
            Logger.log("handleResponse");
            MeetingListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getContext() != null) {
                // Raw cast: the response value is taken as the whole meeting list.
                fragment.meetings = (List) response.getValue();
                // The order matters: the list is shown, then filled, and updateEmptyState runs
                // last because it reads the adapter's new count and may hide the list again.
                fragment.showMeetingList();
                fragment.populateAdapter(fragment.meetings);
                fragment.updateEmptyState(fragment.meetings);
            }
        }

        private void showSyncError(final MeetingListFragment fragment) {
            // Skips the error screen unless the fragment is resumed, so a late failure after the
            // user leaves does not push a fragment.
            if (fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                fragment.progressBar.setVisibility(View.GONE);
                fragment
                  .showFragment(RequestErrorFragment.newInstance(fragment.getString(R.string.trouble_syncing_title), fragment.getString(
                    R.string.trouble_syncing_message), 3), false);
            }
        }
    }

}

package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.DividerItemDecoration;

/**
 * Lets the user pick the meeting length; MeetingTimeAdapter posts the choice, which
 * MeetingDetailsFragment2 handles.
 */
public class MeetingDurationFragment extends BaseFragment {

    /**
     * @param selectedDuration the length chosen so far, in minutes
     */
    public static MeetingDurationFragment newInstance(int selectedDuration) {
        Bundle args = new Bundle();
        args.putInt("selectedDuration", selectedDuration);
        MeetingDurationFragment fragment = new MeetingDurationFragment();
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
        return inflater.inflate(R.layout.recycler_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setTitleFromResource(R.string.details);
        RecyclerView recyclerList = view.findViewById(R.id.recycler_view);
        recyclerList.setHasFixedSize(true);
        recyclerList.setLayoutManager(new LinearLayoutManager(recyclerList.getContext()));
        recyclerList.addItemDecoration(new DividerItemDecoration(getActivity(), null, false, true));
        recyclerList.setAdapter(new MeetingTimeAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ((RequestMeetingActivity) getActivity()).navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

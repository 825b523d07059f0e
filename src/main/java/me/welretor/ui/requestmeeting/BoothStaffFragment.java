/*
 * Shows the booth staff list passed in by the caller, inside a RequestMeetingActivity screen.
 * newInstance stores the list in the arguments as a Serializable. onCreate reads it back and
 * closes the activity with a toast when the list is null or empty. onViewCreated builds a vertical
 * RecyclerView with dividers over a BoothStaffAdapter holding that list. The toolbar home button
 * is handed to the activity's navigateBack.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.DividerItemDecoration;

public class BoothStaffFragment extends BaseFragment {
    private List<UserProfile> staffList = new ArrayList<>();

    public static BoothStaffFragment newInstance(List<UserProfile> boothStaffList) {
        Bundle args = new Bundle();
        // The list must be Serializable to go into the Bundle. onCreate casts the value back to
        // ArrayList, so callers need to pass that type.
        args.putSerializable("boothStaffList", (Serializable) boothStaffList);

        BoothStaffFragment fragment = new BoothStaffFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        staffList = (ArrayList<UserProfile>) getArguments().getSerializable("boothStaffList");
        // A null list from missing arguments and an empty list are handled alike: a toast, then
        // the host activity finishes.
        if (staffList == null || staffList.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.user_missing_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            // Options menu handling is turned on only when there is a list to show, so
            // onOptionsItemSelected is wired up only on this path.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setTitleFromResource(R.string.details);
        RecyclerView recyclerList = view.findViewById(R.id.recycler_view);
        BoothStaffAdapter adapter = new BoothStaffAdapter();
        // Tells RecyclerView that its own size does not depend on the adapter's contents. The rows
        // still change through setStaffList's notifyDataSetChanged.
        recyclerList.setHasFixedSize(true);
        recyclerList.setLayoutManager(new LinearLayoutManager(recyclerList.getContext()));
        recyclerList.addItemDecoration(new DividerItemDecoration(getActivity(), null, false, true));
        // The adapter gets the list before it is attached, so the first layout already includes
        // the staff rows after the header.
        adapter.setStaffList(staffList);
        recyclerList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ((RequestMeetingActivity) getActivity()).navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

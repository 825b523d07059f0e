/*
 * Hosts the meeting-length list in a RecyclerView backed by MeetingTimeAdapter and sends the
 * toolbar's home action to the host activity. newInstance is the intended way to create the
 * fragment because it packs the user profile into the arguments. The list is built in
 * onViewCreated from the inflated recycler_layout.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.DividerItemDecoration;

public class RequestTimesFragment extends BaseFragment {

    private MeetingTimeAdapter adapter;

    RecyclerView recyclerView;

    /**
     * Stores the profile under the key "User" in the argument bundle, so it survives recreation
     * along with the fragment.
     */
    public static RequestTimesFragment newInstance(UserProfile user) {
        Bundle args = new Bundle();
        args.putSerializable("User", user);

        RequestTimesFragment fragment = new RequestTimesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onOptionsItemSelected, so the home
        // button would never reach navigateBack.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setTitleFromResource(R.string.request_times_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter always has exactly three rows, so the list's size never depends on its
        // contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null, false, true));
        adapter = new MeetingTimeAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The fragment assumes it is hosted by RequestMeetingActivity; any other host
                // would make this cast throw ClassCastException.
                RequestMeetingActivity activity = (RequestMeetingActivity) getActivity();
                activity.navigateBack();
                return true;
        }
        // Every item other than home falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Hosts a tabbed activity whose default fragment is a new MeetingListFragment.
 */
package me.welretor.ui.meetings;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class MeetingTabActivity extends TabFragmentActivity {
    @Override
    protected Fragment createDefaultFragment() {
        return new MeetingListFragment();
    }

}

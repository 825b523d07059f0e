/*
 * Opens the activity feed. newIntent stores the activity-group content URI as a string extra under
 * "ARGS", and createDefaultFragment passes the whole extras bundle to a new ActivityFeedFragment,
 * so the fragment finds the URI under the same key.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.provider.ActivityGroupTable;
import me.welretor.ui.activityfeed.ActivityFeedFragment;

public class ActivityFeedFragmentActivity extends TabFragmentActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ActivityFeedFragmentActivity.class);
        String args = ActivityGroupTable.contentUri.toString();
        intent.putExtra("ARGS", args);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        Fragment fragment = new ActivityFeedFragment();
        // The extras are passed on unchanged; if the intent carried no extras, the fragment gets
        // null arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}

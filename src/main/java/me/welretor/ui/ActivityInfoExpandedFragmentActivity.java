/*
 * Shows one activity group in expanded form. newIntent puts the group and a layout resource id
 * into the intent, and createDefaultFragment reads both back under the same keys to build an
 * ActivityGroupFragment.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.activityfeed.ActivityGroup;

public class ActivityInfoExpandedFragmentActivity extends TabFragmentActivity {

    public static Intent newIntent(Context context, ActivityGroup activityGroup, int layoutResourceId){
        Intent intent = new Intent(context,ActivityInfoExpandedFragmentActivity.class);
        intent.putExtra("activity_group",activityGroup);
        intent.putExtra("layout_resource_id",layoutResourceId);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        // If either extra is missing, the cast yields null or the id falls back to -1, and the
        // value is passed on unchecked.
        return ActivityGroupFragment.newInstance((ActivityGroup)getIntent().getSerializableExtra("activity_group"),getIntent().getIntExtra("layout_resource_id",-1));
    }
}

/*
 * Builds intents that open this tab activity on an exhibitor list, then picks the list fragment
 * from their extras. The factories write filter or location extras under string keys that
 * createDefaultFragment reads back, so those keys must match.
 */
package me.welretor.ui.exhibitor;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class ExhibitorGridFragmentActivity extends TabFragmentActivity {

    public static Intent createFilterIntent(Context context, String filtername, String filterid){
        Intent i = new Intent(context, ExhibitorGridFragmentActivity.class);
        i.putExtra("filterid", filterid);
        i.putExtra("filtername", filtername);
        return i;
    }

    public static Intent createFilterIntentWithArgs(Context context, String args, String filtername, String filterid){
        Intent i = new Intent(context, ExhibitorGridFragmentActivity.class);
        i.putExtra("ARGS", args);
        i.putExtra("filterid", filterid);
        i.putExtra("filtername", filtername);
        return i;
    }

    public static Intent createLocationIntent(Context context, String location, String args){
        Intent i = new Intent(context, ExhibitorGridFragmentActivity.class);
        i.putExtra("location_name", location);
        i.putExtra("ARGS", args);
        return i;
    }

    @Override
    protected Fragment createDefaultFragment() {
        Intent i = getIntent();
        // A location name takes precedence over filter extras; of the factories here, only
        // createLocationIntent sets it.
        if (i.hasExtra("location_name")) {
            return ExhibitorListFragment.newLocationInstanceWithArgs(i.getStringExtra("location_name"), i.getStringExtra("ARGS"));
        } else {
            // Defaults to false when the intent carries no such extra.
            boolean postingTag = i.getBooleanExtra("extra_post_tag", false);
            return ExhibitorListFragment.newFilteredInstance(i.getStringExtra("filtername"), i.getStringExtra("filterid"), postingTag);
        }
    }

}

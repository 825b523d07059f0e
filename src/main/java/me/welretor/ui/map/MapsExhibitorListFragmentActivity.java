package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the searchable list of map locations. The picker form leaves out the booth already chosen
 * as the other end of a route and returns the picked booth as "selectedBoothKey".
 */
public class MapsExhibitorListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MapsExhibitorListFragmentActivity.class);
    }

    public static Intent createPickerIntent(Context context, MapBooth excludedBooth) {
        Intent intent = new Intent(context, MapsExhibitorListFragmentActivity.class);
        // The key must be the one createDefaultFragment reads, and MapBooth travels as a
        // Serializable extra.
        intent.putExtra("excludedBoothIdKey", excludedBooth);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        MapBooth excludedBooth = (MapBooth) getIntent().getSerializableExtra("excludedBoothIdKey");
        // Only the picker intent carries this extra, so null means the plain list with nothing
        // left out.
        if (excludedBooth != null) {
            return LocationListFragment.newInstanceExcluding(excludedBooth);
        }
        return LocationListFragment.newInstance();
    }
}

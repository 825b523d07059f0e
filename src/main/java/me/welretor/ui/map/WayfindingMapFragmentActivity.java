/*
 * Opens the wayfinding screen for two booths. createIntent packs the booths and level id into
 * extras. onCreate reads them back and shows WayfindingMapFragment, or shows an error toast and
 * finishes when either booth is missing. The toolbar's home button closes the screen.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;

public class WayfindingMapFragmentActivity extends TabFragmentActivity {
    /**
     * The extra keys match those read in onCreate and later passed to
     * WayfindingMapFragment.newInstance.
     */
    public static Intent createIntent(Context context, MapBooth fromBooth, MapBooth toBooth, String levelId) {
        Intent intent = new Intent(context, WayfindingMapFragmentActivity.class);
        intent.putExtra("FROM_BOOTH", fromBooth);
        intent.putExtra("TO_BOOTH", toBooth);
        intent.putExtra("ALL_BOOTHS", new ArrayList<MapBooth>());
        intent.putExtra("LEVEL_ID_KEY", levelId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MapBooth fromBooth = (MapBooth) getIntent().getSerializableExtra("FROM_BOOTH");
        MapBooth toBooth = (MapBooth) getIntent().getSerializableExtra("TO_BOOTH");
        String levelId = getIntent().getStringExtra("LEVEL_ID_KEY");

        // Both booths are required because the fragment dereferences them as soon as its view is
        // created.
        if (fromBooth == null || toBooth == null) {
            Toast.makeText(this, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            showFragment(WayfindingMapFragment.newInstance(fromBooth, toBooth, levelId));
        }

        // Still runs after finish(), since finish() does not end onCreate; the toolbar is set up
        // either way.
        inflateDefaultToolbar();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/home closes this activity instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Hosts a new MapFragment as the default fragment of a TabFragmentActivity, without reading any
 * intent extras.
 */
package me.welretor.ui.phone;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.MapFragment;

public class VenueMapFragmentActivity extends TabFragmentActivity {
	
	@Override
	protected Fragment createDefaultFragment() {
		return new MapFragment();
	}
}

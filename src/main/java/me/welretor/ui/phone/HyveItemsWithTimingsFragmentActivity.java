/*
 * Shows an ExhibitorListFragment when the intent's "extra_open_exhibitor" flag is true, otherwise
 * a PickItemListFragment. The optional "TITLE" extra becomes the action bar title.
 */
package me.welretor.ui.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.ui.itemlists.PickItemListFragment;

/**
 * Displays a list of hyve items, or an exhibitor list when requested by the intent.
 */
public class HyveItemsWithTimingsFragmentActivity extends TabFragmentActivity {
		
    @Override
    @SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both checks are needed because getExtras is null for an intent with no extras, and the
		// title itself may be absent.
		boolean hasTitle = (getIntent().getExtras() != null) && (getIntent().getExtras().getString("TITLE") != null);
		if (hasTitle) {
			setActionBarTitle(getIntent().getExtras().getString("TITLE"));
		}
    }
    
	private boolean requestLocationPermission() {
		// Returns the "extra_open_exhibitor" flag, which is false when the extra is missing.
		return (getIntent().getBooleanExtra("extra_open_exhibitor", false));
	}
    
	@Override
	protected Fragment createDefaultFragment() {
		if (requestLocationPermission()) {
			Intent intent = getIntent();
			return ExhibitorListFragment.newPostTagInstance(intent.getStringExtra("TITLE"), intent.getStringExtra("ARGS"));
		} else {
			return new PickItemListFragment();
		}
	}
}

/*
 * Hosts a BoothMapFragment after checking for Google Play services. Intent extras choose how the
 * map opens: "ARGS" takes precedence over "booth_id_to_focus", and with neither the fragment
 * starts with its defaults. The home button closes the screen.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.map.BoothMapFragment;

import org.apache.commons.lang3.StringUtils;

public class MapsActivity extends TabFragmentActivity {

	public static Intent createIntent(Context context, String args) {
		Intent intent = new Intent(context, MapsActivity.class);
		intent.putExtra("ARGS", args);
		return intent;
	}

	public static Intent createFocusIntent(Context context, String boothId) {
		Intent intent = new Intent(context, MapsActivity.class);
		intent.putExtra("booth_id_to_focus", boothId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Play services are unavailable, an error dialog is shown with the result code reused
		// as the request code, but setup continues and the fragment is still built.
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			GoogleApiAvailability.getInstance().showErrorDialogFragment(this, resultCode, resultCode);
		}

		BoothMapFragment fragment;
		String inputArgs = getIntent().getStringExtra("ARGS");
		String inputBoothIdToFocus = getIntent().getStringExtra("booth_id_to_focus");
		// Blank extras count as absent, so an empty "ARGS" falls through to the booth ID check.
		if (StringUtils.isNotBlank(inputArgs)) {
			fragment = BoothMapFragment.newInstanceWithArgs(getIntent().getStringExtra("ARGS"));
		} else if (StringUtils.isNotBlank(inputBoothIdToFocus)) {
			fragment = BoothMapFragment.newInstanceForBooth(getIntent().getStringExtra("booth_id_to_focus"));
		} else {
			fragment = new BoothMapFragment();
		}

		// A new fragment is added only on first create; after recreation the restored one is kept.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home/up action finishes the activity instead of navigating to a parent.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}

/*
 * Hosts a WebsiteFragment that receives the intent's "ARGS" URL plus all other extras as
 * arguments. When the URL extra is missing, the fragment gets no arguments bundle at all.
 */
package me.welretor.ui.phone;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.WebsiteFragment;

/**
 * This is an activity that shows a web page.
 */
public class LegacyWebsiteFragmentActivity extends TabFragmentActivity {

	@Override
	protected Fragment createDefaultFragment() {
		final String urlKeyName = "ARGS";
		WebsiteFragment websiteFragment = new WebsiteFragment();
		String url = getIntent().getStringExtra(urlKeyName);
		if(url != null) {
			Bundle args = new Bundle();
			args.putString(urlKeyName, url);
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				args.putAll(extras);
			}
			websiteFragment.setArguments(args);
		}
		return websiteFragment;
	}
}

/*
 * Starts a UrlOpenerFragment whose arguments are all the intent extras. These are the "url" and,
 * from the UrlOptions overload, the "useNativeApp" and "externalBrowser" flags.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.UrlOpenerFragment;
import me.welretor.ui.util.UrlRouter;

public class UrlFragmentActivity extends TabFragmentActivity {
	
	/**
	 * Returns the intent to open the UrlFragmentActivity
	 */
	public static Intent newIntent(Context context, String url) {
		Intent intent = new Intent(context, UrlFragmentActivity.class);
		intent.putExtra("url", url);
		return intent;
	}
	
	public static Intent newIntent(Context context, UrlRouter.UrlOptions options) {
		Intent intent = new Intent(context, UrlFragmentActivity.class);
		intent.putExtra("url", options.url);
		// The plain-URL overload leaves both flags unset, so the fragment sees them as absent.
		intent.putExtra("useNativeApp", options.useNativeApp);
		intent.putExtra("externalBrowser", options.externalBrowser);
		return intent;
	}
	
	@Override
	protected Fragment createDefaultFragment() {
		UrlOpenerFragment urlFragment = new UrlOpenerFragment();
		Bundle args = new Bundle();
		// An intent with no extras still yields an empty, non-null arguments bundle.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			args.putAll(extras);
		}
		urlFragment.setArguments(args);

		return urlFragment;
	}
}

/*
 * Shows a DefaultFragment that receives a copy of all the intent extras, including the value that
 * newIntent stores under the "invalidddurl" key.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.DefaultFragment;

public class MicroAppErrorFragmentActivity extends TabFragmentActivity {
	
	public static Intent newIntent(Context context, String override) {
		Intent intent = new Intent(context, MicroAppErrorFragmentActivity.class);
		// The key is spelled "invalidddurl" as written, and any reader of this argument must use
		// the same spelling.
		intent.putExtra("invalidddurl", override);
		return intent;
	}

	@Override
	protected Fragment createDefaultFragment() {
		DefaultFragment fragment = new DefaultFragment();
		fragment.setArguments(new Bundle(getIntent().getExtras()));
		return fragment;
	}
}

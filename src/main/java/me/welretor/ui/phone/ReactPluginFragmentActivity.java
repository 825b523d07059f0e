/*
 * Hosts a ReactPluginFragment for an ExtensionInfo carried in the intent under "REACT_EXTENSION".
 * The ExtensionInfo is either built from a package name with ExtensionInfo.fromUrl or passed in
 * directly. Activity results and key-up events are offered to the root fragment when it is a
 * ReactPluginFragment.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.reactsdk.model.ExtensionInfo;

public class ReactPluginFragmentActivity extends TabFragmentActivity {

    public static Intent newIntent(Context context, String packageName) {
        Intent intent = new Intent(context, ReactPluginFragmentActivity.class);
        intent.putExtra("REACT_EXTENSION", ExtensionInfo.fromUrl(context, packageName));
        return intent;
    }

    public static Intent newIntent(Context context, ExtensionInfo extension) {
        Intent intent = new Intent(context, ReactPluginFragmentActivity.class);
        intent.putExtra("REACT_EXTENSION", extension);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        ReactPluginFragment reactPluginFragment = new ReactPluginFragment();
        // The extras are set directly as the arguments, so the arguments are null when the intent
        // has no extras.
        reactPluginFragment.setArguments(getIntent().getExtras());
        return reactPluginFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super dispatches results to fragments, and a ReactPluginFragment also receives
        // them here.
        super.onActivityResult(requestCode, resultCode, data);
        // The root fragment may not be a ReactPluginFragment, so the type check guards the
        // forwarding.
        Fragment currentFragment = getRootFragment();
	    if (currentFragment instanceof ReactPluginFragment) 
	        currentFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Fragment fragment = getRootFragment();
		// A key-up is consumed only when the fragment's handleKeyDown returns true; otherwise the
		// normal activity handling runs.
		if (fragment instanceof ReactPluginFragment && ((ReactPluginFragment) fragment).handleKeyDown(keyCode, event)) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}

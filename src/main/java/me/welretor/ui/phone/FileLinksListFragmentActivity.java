/*
 * Starts a FileListFragment whose arguments are a copy of the intent extras, including the file
 * arguments that newIntent stores under "ARGS".
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.itemlists.FileListFragment;

public class FileLinksListFragmentActivity extends TabFragmentActivity {
	
	/**
	 * Returns the intent to open the FileLinksListFragmentActivity
	 */
	public static Intent newIntent(Context context, String fileArgs) {
		Intent intent = new Intent(context, FileLinksListFragmentActivity.class);
		intent.putExtra("ARGS", fileArgs);
		return intent;
	}

	@Override
	protected Fragment createDefaultFragment() {
		FileListFragment fileListFragment = new FileListFragment();
		// The fragment receives every extra, not only "ARGS", so any other extras set by callers
		// also reach it.
		fileListFragment.setArguments(new Bundle(getIntent().getExtras()));
		return fileListFragment;
	}
}

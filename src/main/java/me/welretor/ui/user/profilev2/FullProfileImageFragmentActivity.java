/*
 * Hosts the full-size profile image screen. createIntent packs the image URL into the intent that
 * the contained fragment later reads. The action bar is reduced to an untitled up arrow over an
 * overlay colour, and that arrow closes the screen.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;

public class FullProfileImageFragmentActivity extends TabFragmentActivity {
	
	public static Intent createIntent(Context context, String imageUrl) {
		Intent intent = new Intent(context, FullProfileImageFragmentActivity.class);
		// This key must match the one FullProfileImageFragment reads in onCreateView.
		intent.putExtra("imageurl", imageUrl);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.overlay_background_color));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow just finishes this activity, returning to whichever screen opened
				// it.
				finish();
				return true;
			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.full_profile_image_fragment_container;
	}
	
}

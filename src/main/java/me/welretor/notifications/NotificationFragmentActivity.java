package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;

/**
 * Hosts a NotificationListFragment and passes it the unread count it was started with.
 */
public class NotificationFragmentActivity extends TabFragmentActivity {

	/**
	 * The count goes under "unread_count", the key onCreate reads back, with 0 when it is absent.
	 */
	public static Intent newIntent(Context context, int count) {
		Intent i = new Intent(context, NotificationFragmentActivity.class);
		i.putExtra("unread_count", count);
		return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.root_container, NotificationListFragment.newInstance(getIntent().getIntExtra("unread_count", 0)))
		.commit();
		
		// Shows the up affordance, which onOptionsItemSelected handles by finishing this screen.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}

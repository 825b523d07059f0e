/*
 * Resolves an item id from the intent and hosts an ItemDetailFragment for it, optionally opening
 * on its channel tab and carrying an activity id. The id comes from the "ARGS" extra, or from the
 * last path segment of the intent data when that extra is blank. onCreate also sends an item-view
 * metric when the intent carries notification type 0, and shows a toast and closes when no id is
 * found. Up navigation simply finishes the activity.
 */
package me.welretor.ui.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.ItemDetailFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Displays the details of a hyve item from the given item arg.
 */
public class ItemDetailsFragmentActivity extends TabFragmentActivity {
	
	/**
	 * Returns the intent to open the ItemDetailsFragmentActivity
	 */
	public static Intent newIntent(String uri, Context context) {
		Intent intent = new Intent(context, ItemDetailsFragmentActivity.class);
		intent.putExtra("ARGS", uri);
		return intent;
	}
	
	/**
	 * Returns an intent that carries the notification type so the item view can be tracked
	 * 
	 * @param notificationType single item = 0
	 */
	public static Intent newIntent(String itemId, Context context, int notificationType) {
		// The id is stored under "ARGS", which requestLocationPermission reads first.
		Intent intent = new Intent(context, ItemDetailsFragmentActivity.class);
		intent.putExtra("ARGS", itemId);
		intent.putExtra("notificationType", notificationType);
		return intent;
	}
	
	/**
	 * Returns the intent to open the ItemDetailsFragmentActivity with a second argument
	 */
	public static Intent newIntent(String uri, Context context, String activityIdResolverUri) {
		Intent itemDetailsFragmentActivity = new Intent(context, ItemDetailsFragmentActivity.class);
		itemDetailsFragmentActivity.putExtra("ARGS", uri);
		itemDetailsFragmentActivity.putExtra("ARGS2", activityIdResolverUri);
		return itemDetailsFragmentActivity;
	}
	
	/* key_select_channel_tab */
	public static Intent newIntent(Context ctx, String hyveItemUri, String tag) {
		// Calls the three-argument String overload, so tag lands in "ARGS2", then sets the flag
		// that makes onCreate ask for the channel tab.
		Intent itemDetailsFragmentActivity = newIntent(hyveItemUri, ctx, tag);
		itemDetailsFragmentActivity.putExtra("key_select_channel_tab", true);
		return itemDetailsFragmentActivity;
	}
	
	public String requestLocationPermission() {
		String itemResourceUri = getIntent().getStringExtra("ARGS");
		// fall back to the last path segment of the intent data
		if ((StringUtils.isBlank(itemResourceUri)) && (getIntent().getData() != null)) {
			itemResourceUri = getIntent().getData().getLastPathSegment();
		}
		return itemResourceUri;
	}
	
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String itemId =  requestLocationPermission();
        // Tracking runs before the blank check, so a notification intent with no id still sends a
        // metric carrying that blank id.
        trackNotificationIfNeeded(itemId);
        if(StringUtils.isBlank(itemId)) {
        	Toast.makeText(this, getString(R.string.unable_to_find_item), Toast.LENGTH_SHORT).show();
        	// finish only schedules the close; onCreate carries on and still builds the fragment
        	// below with the blank id.
        	finish();
        }
        Intent intent = getIntent();
        // This is null unless the launching intent set "activity_id", and none of the newIntent
        // overloads above set it.
        String activityId = intent.getStringExtra("activity_id");
        boolean shouldSelectChannelTab = intent.getBooleanExtra("key_select_channel_tab", false);
        Fragment fragment;
        if (shouldSelectChannelTab) {
        	fragment = ItemDetailFragment.newInstanceSelectingChannel(itemId, activityId);
        } else {
        	fragment = ItemDetailFragment.newInstance(itemId, activityId);
        }
        // The fragment is handed to setResumeHandler rather than returned from
        // createDefaultFragment, which this class does not override.
        setResumeHandler(fragment);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
        	finish();
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Tracks notification clicks
     */
    private void trackNotificationIfNeeded(String itemId) {
    	if (getIntent().hasExtra("notificationType")) {
    		int notificationType = getIntent().getIntExtra("notificationType", 0);
    		// Only type 0 is tracked; an intent with any other notificationType sends no metric.
    		if (notificationType == 0) {
    			trackItemView(itemId);
    		}
    	}
    }
    
    private void trackItemView(String itemId) {
    	MetricBuilder moduleInstance = MetricBuilder.create();
    	moduleInstance.withMetricType("action").withIdentifier("waitlistOkButton")
    	.withProperty("View", (Object) "item")
    	.withProperty("ItemId", (Object) itemId)
    	.send();
    }
}

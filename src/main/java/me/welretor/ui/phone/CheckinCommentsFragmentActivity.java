/*
 * Builds the launch intent for a comments screen and hands all of the intent extras to a
 * CommentsFragment as its arguments, so the keys written in newIntent arrive unchanged as the
 * fragment's argument keys.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.ui.CommentsFragment;

/** 
 * Displays the comments for a particular activity.
 */
public class CheckinCommentsFragmentActivity extends TabFragmentActivity {
	
	/**
	 * Returns the intent to open the CheckinCommentsFragmentActivity
	 */
	public static Intent newIntent(Context context, Activity2 activityFeedItem, String activityId, String activityGroupId, boolean fromCheckin) {
		// Delegates with scrollToBottom and goToComment both false.
		return newIntent(context, activityFeedItem, activityId, activityGroupId, fromCheckin, false, false);
	}
	
	/**
	 * Returns the intent to open the CheckinCommentsFragmentActivity
	 * @param fromCheckin whether the keyboard should be shown
	 */
	public static Intent newIntent(Context context, Activity2 activityFeedItem, String activityId, String activityGroupId, boolean fromCheckin, boolean scrollToBottom, boolean goToComment) {
		Intent intent = new Intent(context, CheckinCommentsFragmentActivity.class);
		intent.putExtra("ACTIVITY_FEED_ITEM_OBJECT", activityFeedItem);
		intent.putExtra("ACTIVITY_ID", activityId);
		intent.putExtra("ACTIVITY_GROUP_ID", activityGroupId);
		// The fromCheckin flag is stored under the key "SHOW_KEYBOARD", not under its own name.
		intent.putExtra("SHOW_KEYBOARD", fromCheckin);
		intent.putExtra("SCROLL_TO_BOTTOM", scrollToBottom);
		intent.putExtra("GO_TO_COMMENT", goToComment);
		return intent;
	}

	@Override
	protected Fragment createDefaultFragment() {
		CommentsFragment commentFragment = new CommentsFragment();
		// The fragment gets its own Bundle built from the extras rather than the intent object
		// itself.
		commentFragment.setArguments(new Bundle(getIntent().getExtras()));
		return commentFragment;
	}
}

package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.ContentList;
import me.welretor.ui.ContentScreenFragment;
import me.welretor.ui.itemlists.PickItemListFragment;

/**
 * Displays a list of hyve items with a description above the list view from the given hyve arg.
 */
public class ItemsWithDescriptionFragmentActivity extends TabFragmentActivity {
	
	/**
	 * Returns the intent to open the ItemsWithDescriptionFragmentActivity.
	 * @param item menu item
	 * @param subjectArgs subject id
	 */
	public static Intent newIntent(Context context, ContentList item, String subjectArgs) {
		// Shows a content screen built from the menu item's nav link and title.
		Intent intent = new Intent(context, ItemsWithDescriptionFragmentActivity.class);
		intent.putExtra("ARGS", item.getNavLinkResolverUri());
		intent.putExtra("TITLE", item.getTitle());
		// "SUBJECT_ID" is put into the intent but is not read by this activity.
		intent.putExtra("SUBJECT_ID", subjectArgs);
		return intent;
	}
	
	private boolean isUpdate = false;

	@Override
	protected Fragment createDefaultFragment() {
		// "isUpdate" is never set by newIntent, so intents built there always get the content
		// screen.
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		if (isUpdate) {
			// The update path creates a list fragment with no arguments.
			PickItemListFragment fragment = new PickItemListFragment();
			return fragment;
		} else {
			ContentScreenFragment contentScreenFragment = ContentScreenFragment.newInstance(getIntent().getStringExtra("ARGS"), getIntent().getStringExtra("TITLE"));
			return contentScreenFragment;	
		}
	}
}

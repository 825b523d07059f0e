/*
 * Draws a feed card for bookmark activity in three shapes, one for each overridden bind method: a
 * single bookmark (bindComment), one user bookmarking several items (bindSource), and one item
 * bookmarked across several activities (bindTarget). Each bind writes a spanned title into
 * nameText and shows or hides targetLayout, moreButton and the bookmark button so that only the
 * parts for that shape appear. Bookmark state is read from CacheManager. A tap goes through
 * AddBookmarkListener or RemoveBookmarkListener, which start progress on the tapped icon and call
 * addBookmark or removeBookmark; those queue a BookmarkJob and send a metric. Protected hooks for
 * texts, icons and string resources let a subclass reuse the whole layout for another action, as
 * FollowingActivityInfoView does.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.jobs.BookmarkJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.ActivityInfoExpandedFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;
import me.welretor.util.SpanUtils;
import me.welretor.views.ButtonProgressBarView;

public class FavoriteActivityInfoView extends ActivityInfoView {

	protected TextView userNameText;
	protected TextView timestampText;
	protected TextView subtitleText;
	protected Button moreButton;

	protected ButtonProgressBarView bookmarkIcon;
	protected TextView bookmarkText;
	protected LinearLayout bookmarkButton;
	/**
	 * Queue that addBookmark and removeBookmark hand their BookmarkJob to.
	 */
	JobManagerSingleton eventBus;
	protected int greyColor;

	protected LinearLayout targetLayout;

	/**
	 * applyCardStyle calls findViewById, so it runs after super(...), once this view has its
	 * children.
	 */
	public FavoriteActivityInfoView(Context context) {
		super(context);
		applyCardStyle();
	}

	public FavoriteActivityInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCardStyle();
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.favorite_activity_info;
	}

	/**
	 * Opens the full list of a group with favorite_activity_list_item as the row layout;
	 * moreButton calls this, and a subclass overrides it to pass its own row layout.
	 */
	public void openExpandedActivity(ActivityGroup activityGroup) {
		Intent moreIntent = ActivityInfoExpandedFragmentActivity.newIntent(context, activityGroup, R.layout.favorite_activity_list_item);
		context.startActivity(moreIntent);
	}

	@Override
	protected void bindComment(FeedActivity activityItem) {
		bindUser(activityItem);
		nameText.setText(buildTitle(activityItem));
		// The title holds clickable spans, and they only respond to taps once LinkMovementMethod
		// is set.
		nameText.setMovementMethod(LinkMovementMethod.getInstance());

		setupBookmarkButton(activityItem);

		// setupBookmarkButton already hid these two views; hiding them again here keeps this shape
		// correct whatever setupBookmarkButton does.
		targetLayout.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);

		userImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void bindSource(final ActivityGroup activityGroup) {
		List<Activity2> activities = activityGroup.getActivities();

		final FeedActivity firstActivity = activities.get(0);
		bindUser(firstActivity);
		SpannableString title = SpanUtils.formatActivityFeedString(context, firstActivity, getSourceGroupStringResource(),
				firstActivity.getSource(), activities.size());
		nameText.setText(title);
		nameText.setMovementMethod(LinkMovementMethod.getInstance());

		populateTargets(activityGroup);

		bookmarkButton.setVisibility(View.GONE);

		userImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void bindTarget(final ActivityGroup activityGroup) {
		List<Activity2> activities = activityGroup.getActivities();

		final FeedActivity activity = activities.get(0);

		bindUserImage(activity.getTarget().getImageUrl());
		SpannableString titleEnd = SpanUtils.formatActivityFeedString(context, activity, getTargetGroupStringResource(), activities,
				activity.getTarget());
		SpannableString restOfTitle = buildGroupTitle(activityGroup);
		SpannableString popularNow = SpanUtils.createStyledSpan(getContext().getString(R.string.popular_now_), false);
		String imageLinkUrl = activity.getTarget().getImageUrl();
		userImage.loadImage(imageLinkUrl, activity.getTarget().getName());
		
		// buildGroupTitle returns empty text in this class, so here the title ends with the
		// separating space.
		nameText.setText(TextUtils.concat(popularNow, " ", titleEnd, " ", restOfTitle));
		nameText.setMovementMethod(LinkMovementMethod.getInstance());

		targetLayout.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);

		setupBookmarkButton(activity);
		userImage.setVisibility(View.GONE);
	}

	/**
	 * Runs the application's injection on this view and then caches child views. bookmarkIcon and
	 * bookmarkText are looked up inside bookmarkButton, so the layout must nest them there.
	 */
	private void applyCardStyle() {
		WelreTorApplication.getInstance().getConfiguration().inject(this);
		targetLayout = (LinearLayout) this.findViewById(R.id.activity_info_target_layout);
		moreButton = (Button) this.findViewById(R.id.activity_more_button);
		bookmarkButton = (LinearLayout) this.findViewById(R.id.favorite_bookmark_button);
		bookmarkIcon = (ButtonProgressBarView) bookmarkButton.findViewById(R.id.favorite_bookmark_icon);
		bookmarkText = (TextView) bookmarkButton.findViewById(R.id.favorite_bookmark_text);

		userNameText = (TextView) findViewById(R.id.activity_info_user_name_Txt);
		subtitleText = (TextView) findViewById(R.id.activity_info_subtitle);
		timestampText = (TextView) findViewById(R.id.activity_info_timestamp);

		greyColor = ContextCompat.getColor(context, R.color.grey_color);
	}

	/**
	 * Picks one of two states. When the item is bookmarked, the button gets the remove icon, an
	 * actionBarColor background, white text and a RemoveBookmarkListener. Otherwise it gets the
	 * add icon, the call-to-action drawable, black text and an AddBookmarkListener. The listener
	 * is replaced on every call, so a reused view acts on the newly bound item.
	 */
	protected void setupBookmarkButton(FeedActivity item) {
		bookmarkButton.setVisibility(View.VISIBLE);
		targetLayout.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);

		final FeedActivity activityItem = item;

		// The check calls CacheManager.isBookmarked directly rather than the overridable
		// isBookmarked, so overriding isBookmarked does not change this button's state. The cast
		// throws ClassCastException unless the item is an Activity2.
		if (CacheManager.getInstance().isBookmarked((Activity2) item)) {
			bookmarkIcon.setIcon(getRemoveButtonActivityIcon(), null);
			bookmarkButton.setBackgroundDrawable(UiUtils.createStateDrawable(pressedColor, actionBarColor));
			bookmarkIcon.resetState();
			bookmarkText.setTextColor(context.getResources().getColor(android.R.color.white));
			bookmarkText.setText(getRemoveButtonText());

			bookmarkButton.setOnClickListener(new RemoveBookmarkListener(activityItem, bookmarkIcon));
		} else {
			bookmarkIcon.setIcon(getAddButtonActivityIcon(), null);
			bookmarkButton.setBackgroundDrawable(UiUtils.createStateDrawable(pressedColor,
					context.getResources().getDrawable(R.drawable.feed_call_to_action_background)));
			bookmarkIcon.resetState();
			bookmarkText.setText(getAddButtonText());
			bookmarkText.setTextColor(context.getResources().getColor(android.R.color.black));

			bookmarkButton.setOnClickListener(new AddBookmarkListener(activityItem, bookmarkIcon));
		}
	}

	/**
	 * Formats bookmarked_item with the activity's source and target; subclasses override it for
	 * their own wording.
	 */
	protected CharSequence buildTitle(FeedActivity single) {
		SpannableString titleStart = SpanUtils.formatActivityFeedString(context, single, R.string.bookmarked_item, single.getSource(),
				single.getTarget());
		return titleStart;
	}

	protected String getAddButtonText() {
		return context.getString(R.string.add_to_bookmarks);
	}

	protected String getRemoveButtonText() {
		return context.getString(R.string.remove_bookmark);
	}

	/**
	 * Adds nothing after the target in bindTarget's title; subclasses return extra text instead.
	 */
	protected SpannableString buildGroupTitle(ActivityGroup group) {
		SpannableString title = SpanUtils.createDefaultSpan("");
		return title;
	}

	/**
	 * Rebuilds the target rows from scratch; removeAllViews keeps repeated binds from stacking
	 * rows.
	 */
	private void populateTargets(ActivityGroup activityGroup) {
		List<Activity2> activities = activityGroup.getActivities();
		LayoutInflater inflater = LayoutInflater.from(context);

		targetLayout.removeAllViews();

		targetLayout.setVisibility(View.VISIBLE);
		final ActivityGroup finalGroup = activityGroup;
		int maxToShow;
		// Compact mode with more than two activities shows every one; all other cases show two.
		// For example, 5 activities that are not compact give 2 rows and a "3 more" button, while
		// compact gives 5 rows and no button. When the count is 2, get(1) is read, so the group
		// needs at least two activities.
		if (compact && activities.size() > 2) {
			maxToShow = activities.size();
		} else {
			maxToShow = 2;
		}
		for (int i = 0; i < maxToShow; i++) {
			final FeedActivity activity = activities.get(i);

			// The cast of the icon's layout params assumes the icon's parent in this row layout is
			// a LinearLayout.
			ViewGroup activityTarget = (ViewGroup) inflater.inflate(R.layout.favorite_activity_info_target_item, null);

			ButtonProgressBarView favIcon = activityTarget.findViewById(R.id.activity_favorite_icon);
			LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) favIcon.getLayoutParams();

			// With three rows, index 0 gets the top background, index 2 the bottom one and index 1
			// the middle one. Only the first row keeps a top margin on its icon.
			if (i == 0) {
				activityTarget.setBackgroundResource(R.drawable.favorite_target_row_top_background);
				iconParams.setMargins(onePx, onePx, onePx, onePx);
			} else if (i == (maxToShow - 1)) {
				activityTarget.setBackgroundResource(R.drawable.favorite_target_row_bottom_background);
				iconParams.setMargins(onePx, 0, onePx, onePx);
			} else {
				activityTarget.setBackgroundResource(R.drawable.favorite_target_row_middle_background);
				iconParams.setMargins(onePx, 0, onePx, onePx);
			}

			favIcon.setLayoutParams(iconParams);

			ImageView targetImage = activityTarget.findViewById(R.id.activity_info_target_image);
			String imageLinkUrl = activity.getTarget().getImageUrl();

			// The catch stops a rejected URL from halting the rest of the row setup; the failure
			// is only logged. Placeholder and error images are both no_user_image.
			try {
				PicassoProvider.getPicasso(context).load(imageLinkUrl).error(R.drawable.no_user_image).placeholder(R.drawable.no_user_image).fit().centerInside().into(targetImage);
			} catch (IllegalArgumentException iae) {
				Logger.error("Image URL is null",iae);
			}

			TextView targetName = activityTarget.findViewById(R.id.activity_info_target_name);
			targetName.setText(activity.getTarget().getName());
			targetName.setTextColor(linkColor);

			targetName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// A target whose type equals "item", ignoring case, opens item details; any
					// other type opens a profile with the activity id.
					if (activity.getTarget().getType().equalsIgnoreCase("item")) {
						intent = ItemDetailsFragmentActivity.newIntent(activity.getTarget().getId(), context);
					} else {
						intent = ProfileDisplayFragmentActivity.newIntent(activity.getTarget().getId(), context, activity.getActivityId());
					}
					context.startActivity(intent);
				}
			});

			// Each row's icon uses the overridable isBookmarked, and its listener acts on that
			// row's own activity and icon.
			if (!isBookmarked(activity)) {
				favIcon.setIcon(getAddButtonActivityIcon(), new AddBookmarkListener(activity, favIcon));
				favIcon.setBackgroundResource(R.drawable.feed_call_to_action_background);
			} else {
				favIcon.setIcon(getRemoveButtonActivityIcon(), new RemoveBookmarkListener(activity, favIcon));
				favIcon.setBackgroundColor(actionBarColor);
			}
			targetLayout.addView(activityTarget);
		}

		// The count of activities beyond the two default rows, e.g. 4 activities give 2. The
		// button shows only when that count is positive and the card is not compact, since compact
		// mode already lists every activity.
		int moreText = activities.size() - 2;
		if (moreText > 0 && !compact) {
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setText(context.getString(R.string._and_x_more, moreText));
			moreButton.setBackgroundDrawable(UiUtils.createStateDrawable(pressedColor,
					context.getResources().getDrawable(R.drawable.feed_call_to_action_background)));
			moreButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openExpandedActivity(finalGroup);
				}

			});
		} else {
			moreButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Hook a subclass overrides to read a different kind of state from the cache; the cast needs
	 * an Activity2.
	 */
	protected boolean isBookmarked(FeedActivity item) {
		return CacheManager.getInstance().isBookmarked((Activity2) item);
	}

	/**
	 * Queues a BookmarkJob for the target id and records the toggle as "on".
	 */
	protected void addBookmark(FeedActivity item) {
		
		String targetId = item.getTarget().getId();
		eventBus.addJob(new BookmarkJob(targetId));
		
		// Track
		trackBookmarkToggle(targetId, true);
	}

	/**
	 * Queues the same BookmarkJob as addBookmark; only the tracked flag differs ("off").
	 */
	protected void removeBookmark(FeedActivity item) {
		
		String targetId = item.getTarget().getId();
		eventBus.addJob(new BookmarkJob(targetId));
		
		// Track
		trackBookmarkToggle(targetId, false);
	}
	
	/**
	 * Sends one "action" metric with fixed View and Type values; the flag becomes "on" or "off".
	 */
	private void trackBookmarkToggle(String targetId, Boolean toggledOn){
		// Track
		MetricBuilder.create()
			.withMetricType("action")
			.withIdentifier("bookmarkButton")
			.withProperty("View", (Object) "statusUpdate")
			.withProperty("ItemId", (Object) targetId)
			.withProperty("Type", (Object) "item")
			.withProperty("ToggledTo", (Object) (toggledOn ? "on" : "off"))
			.send();
	}

	/**
	 * The four hooks below return resource ids, and FollowingActivityInfoView overrides each one.
	 */
	protected int getAddButtonActivityIcon() {
		return R.drawable.bookmark_gray;
	}

	protected int getRemoveButtonActivityIcon() {
		return R.drawable.bookmark_white;
	}

	protected int getSourceGroupStringResource() {
		return R.string.bookmarked_items;
	}

	protected int getTargetGroupStringResource() {
		return R.string.users_bookmarked_items;
	}

	/**
	 * Holds its own icon so that progress shows on the control that was tapped: either the card's
	 * bookmark icon or a row icon.
	 */
	class RemoveBookmarkListener implements OnClickListener {

		private FeedActivity activityItem;
		private ButtonProgressBarView iconButton;

		public RemoveBookmarkListener(FeedActivity item, ButtonProgressBarView iconButton) {
			this.activityItem = item;
			this.iconButton = iconButton;
		}

		@Override
		public void onClick(View v) {
			// Progress starts before the job is queued; setupBookmarkButton calls resetState on
			// the card's icon on the next bind.
			iconButton.showProgress();
			removeBookmark(activityItem);
		}
	}

	/**
	 * Mirror of RemoveBookmarkListener that routes the tap to addBookmark.
	 */
	class AddBookmarkListener implements OnClickListener {

		private FeedActivity activityItem;
		private ButtonProgressBarView iconButton;

		public AddBookmarkListener(FeedActivity item, ButtonProgressBarView iconButton) {
			this.activityItem = item;
			this.iconButton = iconButton;
		}

		@Override
		public void onClick(View v) {
			iconButton.showProgress();
			addBookmark(activityItem);
		}
	}

}

/*
 * Binds one feed activity group into a card showing a sentence and a round person image. The
 * sentence is the actor's name, the action text, a link to the target and a full stop. Callers
 * enter through bindActivity, bindActivityWithSource or bindItem, and each stores the source label
 * that the person image later receives. The group type then picks which bind method builds the
 * card. The layout comes from getLayoutResourceId, which subclasses override to inflate their own
 * layout into this view during construction.
 */
package me.welretor.views.activityfeed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import me.welretor.AppPreferences;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.model.activityfeed.FeedEntry;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.SpanUtils;
import me.welretor.views.CircularPersonView;

public class ActivityInfoView extends BaseCardView {
	protected TextView nameText;
	protected CircularPersonView userImage;
	protected int greyBackground;
	protected int actionBarColor;
	protected int pressedColor;
	protected boolean compact = false;
	protected LayoutInflater inflater;
	protected Context context;
	protected int onePx;
	protected String sourceLabel;
	protected int linkColor;

	public ActivityInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The context must be an Activity, because its inflater is taken by cast; any other
		// context throws ClassCastException here.
		inflater = ((Activity) getContext()).getLayoutInflater();
		// getLayoutResourceId is called from this constructor, so an override runs before the
		// subclass's own fields are set and must not rely on them. The inflated layout must
		// contain the name text and person image ids looked up below.
		inflater.inflate(getLayoutResourceId(), this, true);
		linkColor = UiUtils.getActionBarColor(this.context);

		nameText = (TextView) findViewById(R.id.activity_info_user_name_Txt);
		userImage = (CircularPersonView) findViewById(R.id.activity_info_userImg);
		actionBarColor = UiUtils.parseColorOrFallback(AppPreferences.getPrimaryColor(this.context), R.color.action_bar_background, this.context);
		pressedColor = ContextCompat.getColor(this.context, R.color.v3_kitkat_pressed_color);
		greyBackground = ContextCompat.getColor(this.context, R.color.light_grey_background);

		// One density-independent pixel converted to whole pixels and truncated: at density 2.0
		// this is 2, while at density 0.75 it becomes 0.
		onePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.context.getResources().getDisplayMetrics());
	}

	public ActivityInfoView(Context context) {
		this(context, null);
	}

	/**
	 * Records whether the card is shown in the feed, then binds through bindActivityWithSource.
	 */
	public void bindActivity(ActivityGroup activityGroup, boolean isFeed, String sourceName) {
		this.compact = isFeed;
		bindActivityWithSource(activityGroup, sourceName);
	}

	public void bindActivityWithSource(ActivityGroup activityGroup, String sourceName) {
		sourceLabel = sourceName;
		// Only the first activity of the group is read. An empty group throws
		// IndexOutOfBoundsException, and the element must be a FeedActivity for the cast.
		FeedActivity activity = (FeedActivity) activityGroup.getActivities().get(0);
		switch (activityGroup.getGroupType()) {
			case NONE:
				bindComment(activity);
				break;
			case SOURCE:
				bindSource(activityGroup);
				break;
			case TARGET:
				// A TARGET group is prepared before bindTarget reads it, and only when it is not
				// already prepared.
				if(!activityGroup.isPrepared()) {
					activityGroup.prepare();
				}
				bindTarget(activityGroup);
				break;
			// Any other group type leaves the text and image as they were after the previous bind.
			default:
				break;
		}
	}

	public void bindItem(FeedActivity activity, String sourceName) {
		sourceLabel = sourceName;
		bindComment(activity);
	}

	/**
	 * For a user named Sam whose action text is liked and whose target is an item called Coffee,
	 * this builds "Sam liked Coffee." The name and target are clickable spans in the link color,
	 * and the space-padded action text is black.
	 */
	protected void bindComment(FeedActivity activity) {
		SpannableString name = SpanUtils.createPersonSpan(context, activity.getUser(), activity.getActivityId(), linkColor);
        SpannableString action = new SpannableString(" "+activity.getActionText()+" ");
        action.setSpan(new ForegroundColorSpan(Color.BLACK), 0, action.length(), 33);
        FeedEntry feedEntry = activity.getTarget();
        SpannableString target = null;
        // The type is matched case-insensitively, so Item or ITEM also link as an item, and every
        // other type links as a profile. A null type throws NullPointerException.
        if (feedEntry.getType().equalsIgnoreCase("item")) {
            // The item id is turned into text by string concatenation before it reaches the span.
            target = SpanUtils.createClickableItemSpan(context, feedEntry.getName(), feedEntry.getId() + "", activity.getActivityId(), linkColor);
        } else {
            target = SpanUtils.createClickableProfileSpan(context, feedEntry.getName(), feedEntry.getId(), activity.getActivityId(), linkColor);
        }
        SpannableString period = SpanUtils.createDefaultSpan(".");

        CharSequence finalText = TextUtils.concat(name, action, target, period);

		nameText.setText(finalText);
		
		// Without LinkMovementMethod the clickable spans would draw but not respond to taps.
		nameText.setMovementMethod(LinkMovementMethod.getInstance());
		userImage.setUser(activity.getUser(), 1, sourceLabel);
	}

	/**
	 * Builds the same sentence and image as bindComment from the group's first activity, so later
	 * activities in a SOURCE group do not appear in the text.
	 */
	protected void bindSource(ActivityGroup activityGroup) {
		FeedActivity activity = (FeedActivity) activityGroup.getActivities().get(0);
		SpannableString name = SpanUtils.createPersonSpan(context, activity.getUser(), activity.getActivityId(), linkColor);
        SpannableString action = new SpannableString(" "+activity.getActionText()+" ");
        action.setSpan(new ForegroundColorSpan(Color.BLACK), 0, action.length(), 33);
        FeedEntry feedEntry = activity.getTarget();
        SpannableString target = null;
        if (feedEntry.getType().equalsIgnoreCase("item")) {
            target = SpanUtils.createClickableItemSpan(context, feedEntry.getName(), feedEntry.getId() + "", activity.getActivityId(), linkColor);
        } else {
            target = SpanUtils.createClickableProfileSpan(context, feedEntry.getName(), feedEntry.getId(), activity.getActivityId(), linkColor);
        }
        SpannableString period = SpanUtils.createDefaultSpan(".");

        CharSequence finalText = TextUtils.concat(name, action, target, period);

		nameText.setText(finalText);
		
		nameText.setMovementMethod(LinkMovementMethod.getInstance());
		userImage.setUser(activity.getUser(), 1, sourceLabel);
	}

	/**
	 * Produces the same sentence as bindComment from the first activity. The image instead shows a
	 * profile built from the target entry's id, image URL and name, with its other fields left
	 * null.
	 */
	protected void bindTarget(ActivityGroup activityGroup) {
		FeedActivity activity = (FeedActivity) activityGroup.getActivities().get(0);
		SpannableString name = SpanUtils.createPersonSpan(context, activity.getUser(), activity.getActivityId(), linkColor);
        SpannableString action = new SpannableString(" "+activity.getActionText()+" ");
        action.setSpan(new ForegroundColorSpan(Color.BLACK), 0, action.length(), 33);
        FeedEntry feedEntry = activity.getTarget();
        SpannableString target = null;
        if (feedEntry.getType().equalsIgnoreCase("item")) {
            target = SpanUtils.createClickableItemSpan(context, feedEntry.getName(), feedEntry.getId() + "", activity.getActivityId(), linkColor);
        } else {
            target = SpanUtils.createClickableProfileSpan(context, feedEntry.getName(), feedEntry.getId(), activity.getActivityId(), linkColor);
        }
        SpannableString period = SpanUtils.createDefaultSpan(".");

        CharSequence finalText = TextUtils.concat(name, action, target, period);

		nameText.setText(finalText);
		
		nameText.setMovementMethod(LinkMovementMethod.getInstance());
		// The target entry is shown as the person in the image
		UserProfile profile = UserProfile.create(feedEntry.getId(), null, null, feedEntry.getImageUrl(),
				feedEntry.getName());
		userImage.setUser(profile, 1, sourceLabel);
	}

	/**
	 * Loads only the image URL of the activity's user into the person image and leaves the text
	 * unchanged.
	 */
	protected void bindUser(FeedActivity activity) {
		UserProfile profile = activity.getUser();
		bindUserImage(profile.getImageUrl());
	}

	protected void bindUserImage(String imageUri) {
		userImage.setImage(imageUri, "");
	}

	/**
	 * Layout inflated by the constructor; subclasses return their own layout here.
	 */
	protected int getLayoutResourceId() {
		return R.layout.activity_info;
	}
}

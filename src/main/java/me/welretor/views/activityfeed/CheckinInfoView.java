/*
 * Extends the activity card into a check-in card with a header, a comment list, and like and
 * comment buttons. Every bind path ends in bindCheckin. It stores the activity, sets the like
 * button from the cached liked state, wires the comment button, binds the header and fills the
 * comment list. A like tap changes the icon at once, queues a LikeJob on the injected job manager
 * and sends a metric. A comment tap opens the comments screen and sends a metric.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.cache.CacheManager;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.LikeJob;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.ActivityGroup;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.ButtonProgressBarView;

public class CheckinInfoView extends ActivityInfoView {

	private CheckinInfoHeaderView headerView;
	private CheckinCommentList commentList;
	private Activity2 activity;
	/**
	 * Filled by the app component's inject call in the constructor; like jobs are queued on it.
	 */
	JobManagerSingleton eventBus;
	private ButtonProgressBarView likeButton;
	private Drawable likeIcon;
	private Drawable likedIcon;
	private ImageButton commentButton;
	private View actionLayout;

	public CheckinInfoView(Context context) {
		this(context, null);
	}

	public CheckinInfoView(Context context, AttributeSet attrs) {
		// The parent constructor inflates checkin_info through the getLayoutResourceId override
		// before the lookups below run.
		super(context, attrs);
		this.context = context;
		WelreTorApplication.getInstance().getAppComponent().inject(this);
		likeButton = findViewById(R.id.like_button_progress);
		commentButton = findViewById(R.id.activity_comment_view);
		headerView = findViewById(R.id.checkin_info_header);
		commentList = findViewById(R.id.checkin_comment_list);
		actionLayout = findViewById(R.id.action_linear_layout_activity_list_item);
		int color = UiUtils.parseColorOrFallback(AppPreferences.getPrimaryColor(context), R.color.action_bar_background, context);
		likeIcon = ContextCompat.getDrawable(context, R.drawable.like);
		// The liked icon is tinted with the parsed primary color, while the plain like icon keeps
		// its own colors.
		likedIcon = UiUtils.getTintedDrawable(R.drawable.liked, context, color);
	}

	public void bindCheckin(FeedActivity activity, boolean isFeed, String sourceName) {
		this.activity = (Activity2) activity;
		sourceLabel = sourceName;
		// In the feed the card container turns white, loses its padding and hides the like and
		// comment buttons.
		if (isFeed) {
			View activityInfoContainer = findViewById(R.id.activity_info_container);
			activityInfoContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
			activityInfoContainer.setPadding(0, 0, 0, 0);
			actionLayout.setVisibility(GONE);
		}
		applyCardStyle();
		setupCommentButton();
		// The header is always bound in non-feed mode, so its feed-only margin and divider changes
		// never apply inside this card.
		headerView.bindActivity(activity, false, sourceLabel);
		// Comments are copied into a new list, so inserting the note does not alter the activity's
		// own comment list.
		List<CheckinComment> checkinComments = new ArrayList<>();
		if(activity.getComments() != null) {
			checkinComments.addAll(activity.getComments());
		}
		// With an image the note is not shown in the header, so it leads the comments instead
		if (activity.getImages() != null && !activity.getImages().isEmpty()) {
			if (org.apache.commons.lang3.StringUtils.isNotBlank(activity.getNote())) {
				// The note becomes a comment written by the check-in's author, keeping its text
				// spans.
				CheckinComment comment = new CheckinComment();
				comment.setUser(activity.getUser());
				comment.setTextSpans(activity.getTextSpans());
				comment.setText(activity.getNote());
				checkinComments.add(0, comment);
			}
		}
		if (!checkinComments.isEmpty()) {
			commentList.setVisibility(VISIBLE);
			// isFeed is passed as shortVersionRequired, so a feed card lists every comment while
			// other cards condense lists longer than three.
			commentList.showComments(checkinComments, activity, isFeed);
		} else {
			commentList.setVisibility(GONE);
		}

	}

	@Override
	public void bindActivity(ActivityGroup activityGroup, boolean isFeed, String sourceName) {
		FeedActivity activity = (FeedActivity) activityGroup.getActivities().get(0);
		// An impression metric with the activity id is sent on every bind through this path.
		MetricBuilder.create().withMetricType("impression").withIdentifier("statusUpdate").withProperty("ActivityId", (Object) activity.getActivityId()).send();
		bindCheckin(activity, isFeed, sourceName);
	}

	@Override
	public void bindActivityWithSource(ActivityGroup activityGroup, String sourceName) {
		// Binding with a source always uses non-feed mode, and it also sends the impression metric
		// through bindActivity.
		bindActivity(activityGroup, false, sourceName);
	}

	@Override
	public void bindItem(FeedActivity activity, String sourceName) {
		// Items bind in non-feed mode without an impression metric.
		bindCheckin(activity, false, sourceName);
	}

	private void applyCardStyle() {

		Drawable iconToShow = likeIcon;
		if (CacheManager.getInstance().isLiked(activity)) {
			iconToShow = likedIcon;
		}
		// The listener is replaced on each bind. Taps while the button is not clickable are
		// ignored, and the progress shows before the like is handled.
		likeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (likeButton.isClickable()) {
					likeButton.showProgress();
					onLikeClicked(likeButton);
				}
			}
		});
		likeButton.setDrawables(iconToShow, null);
		likeButton.hideProgress();
	}

	private void setupCommentButton() {

		commentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openComments(true, true, false);
			}
		});
	}

	private void openComments(boolean hasLikeFocus, boolean shouldExpand, boolean setFocusToEdit) {
		Intent checkinDetailIntent = CheckinCommentsFragmentActivity.newIntent(context, activity, activity.getActivityId(), this.activity.getExtraInfo(), hasLikeFocus, shouldExpand, setFocusToEdit);
		context.startActivity(checkinDetailIntent);
		trackCommentClick();

	}

	private void onLikeClicked(ButtonProgressBarView button) {
		// The new state is the inverse of the cached one, and the icon changes right away; the
		// cache itself is not changed here. For example, a liked check-in switches to the plain
		// icon, and the metric records ToggledTo off.
		boolean isLiked = CacheManager.getInstance().isLiked(activity);
		boolean newIsLiked = !isLiked;
		setLikeState(button, newIsLiked);
		eventBus.addJob(new LikeJob(activity));
		trackLikeClick(isLiked);
	}

	private void setLikeState(ButtonProgressBarView button, boolean newValue) {
		button.setDrawables(newValue ? likedIcon : likeIcon, null);
		// Hiding progress here ends the spinner that the click listener showed.
		button.hideProgress();
	}

	private void trackCommentClick() {
		MetricBuilder.create().withIdentifier("startCommentButton").withMetricType("action")
				     .withProperty("View", (Object) new ScreenTypeResolver(context).getScreenType()).withProperty("ActivityId", (Object) activity.getActivityId()).send();
	}

	private void trackLikeClick(boolean previousIsLiked) {
		MetricBuilder.create().withIdentifier("likeButton").withMetricType("action")
				     .withProperty("View", (Object) new ScreenTypeResolver(context).getScreenType()).withProperty("ActivityId", (Object) activity.getActivityId())
				     .withProperty("ToggledTo", (Object) (previousIsLiked ? "off" : "on"))
				     .send();
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.checkin_info;
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}
}

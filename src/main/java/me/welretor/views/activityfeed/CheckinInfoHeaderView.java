/*
 * Fills the header of a check-in card: the author's name, an optional "at" subtitle for the
 * target, the note, the first image, the timestamp, the like list and the author's person image.
 * bindActivityDetails keeps the activity so that later note taps can open its comments screen.
 * Every section is shown or hidden on each bind, so a reused view carries nothing over. A note
 * appears here only when there are no images.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.CheckIn;
import me.welretor.model.Image;
import me.welretor.model.UserProfile;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ActivityFeedList;
import me.welretor.util.DateFormatter;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;
import me.welretor.util.SpanUtils;
import me.welretor.events.CheckinImageClickEvent;
import me.welretor.image.ImageUtils;
import me.welretor.views.CircularPersonView;

public class CheckinInfoHeaderView extends LinearLayout {

	private Context context;
	protected int linkColor;
	private TextView nameText;
	private TextView subtitleText;
	private CircularPersonView userImage;
	private TextView timestampText;
	private CheckinLikeList likeList;
	private UserProfile owner;
	private String sourceName;
	private ImageView activityImage;
	private TextView noteText;
	private View noteDivider;
	private FeedActivity activity;
	private View notesDivider;

	public CheckinInfoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		linkColor = UiUtils.getActionBarColor(this.context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.checkin_info_header, this, true);
		nameText = findViewById(R.id.activity_info_user_name_txt);
		subtitleText = findViewById(R.id.activity_info_subtitle);
		noteText = findViewById(R.id.activity_info_userNote);
		noteDivider = findViewById(R.id.activity_info_usernote_divider);
		userImage = findViewById(R.id.activity_info_userImg);
		activityImage = findViewById(R.id.activity_info_image);
		timestampText = findViewById(R.id.activity_info_timestamp);
		likeList = findViewById(R.id.checkin_like_list);
		notesDivider = findViewById(R.id.checkin_notes_divider);
	}

	public void bindActivity(final FeedActivity activity, boolean isFeed, String sourceName) {
		// Entry point that always makes the note clickable.
		bindActivityDetails(activity, isFeed, sourceName, true);
	}

	public void bindActivityDetails(final FeedActivity activity, boolean isFeed, String sourceName, boolean clickable) {
		this.activity = activity;
		owner = activity.getUser();
		this.sourceName = sourceName;
		bindHeaderText(activity, nameText, subtitleText);
		String body = activity.getNote();
		// The note is shown here only when there is no image
		if (!(activity.getImages() != null && !activity.getImages().isEmpty()) && body != null) {
			notesDivider.setVisibility(View.VISIBLE);
			noteText.setVisibility(View.VISIBLE);
			// The divider under the note appears only when comments or likes follow it.
			if ((activity.getComments() != null && !activity.getComments().isEmpty()) || (activity.getLikes() != null && !activity.getLikes().isEmpty())) {
				noteDivider.setVisibility(View.VISIBLE);
			} else {
				noteDivider.setVisibility(View.GONE);
			}
			SpannableString text = new SpannableString(body);
			// Custom text spans are applied to the note first, then Linkify scans the set text for
			// links of every kind.
			if (activity.getTextSpans() != null) {
				ActivityFeedList feedList = new ActivityFeedList(activity.getTextSpans());
				text = feedList.applyAllSpans(context, text, UiUtils.getActionBarColor(context));
			}
			noteText.setText(text);
			Linkify.addLinks(noteText, Linkify.ALL);
			noteText.setMovementMethod(LinkMovementMethod.getInstance());
			noteText.setLinkTextColor(linkColor);
			if (clickable) {
				noteText.setOnClickListener(view -> CheckinInfoHeaderView.this.onNoteClicked(view));
			}
		} else {
			notesDivider.setVisibility(View.GONE);
			noteText.setVisibility(View.GONE);
			noteDivider.setVisibility(View.GONE);
		}
		List<Image> images = activity.getImages();
		if (images != null && !images.isEmpty()) {
			activityImage.setVisibility(View.VISIBLE);
			// Only the first image is displayed; the rest of the list is ignored.
			Image image = images.get(0);
			// The image URL is resized to fit the screen, and the image model is updated in
			// place with the sized URL.
			String imageUrl = ImageUtils.adjustUrlForScreen(image.getUrl(), this.context);
			image.setUrl(imageUrl);
			// The handler captures the sized URL, so the click event posts the same URL that was
			// loaded.
			activityImage.setOnClickListener(view -> {
				onImageClicked(imageUrl, view);
			});

			// fit() scales the image to the view's measured size, and centerInside keeps the whole
			// image visible. An IllegalArgumentException from building the request is logged
			// rather than ending the bind.
			try {
				PicassoProvider.getPicasso(this.context).load(imageUrl)
						                                            .fit().centerInside()
						                                            .into(activityImage);
			} catch (IllegalArgumentException illegalArgumentException) {
				Logger.error("Image URL is null", illegalArgumentException);
			}
		} else {
			activityImage.setVisibility(View.GONE);
		}
		if (activity.getTimestamp() != null) {
			timestampText.setVisibility(View.VISIBLE);
			timestampText.setText(DateFormatter.formatTimestamp(activity.getTimestamp()));
		} else {
			// INVISIBLE rather than GONE keeps the timestamp's space in the layout when there is
			// no timestamp.
			timestampText.setVisibility(View.INVISIBLE);
		}

		List<CheckIn> likes = activity.getLikes();
		if (likes != null && !likes.isEmpty()) {
			likeList.setVisibility(View.VISIBLE);
			// The activity id is what bindLikes receives as its sourceName.
			likeList.bindLikes(activity, activity.getActivityId());
		} else {
			likeList.setVisibility(View.GONE);
			// In the feed, a card without likes also hides the note divider even when comments
			// exist. Its image gets fresh match-parent, wrap-content params with zero margins,
			// which replace the params it had from the layout.
			if (isFeed) {
				noteDivider.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, 0);
				activityImage.setLayoutParams(layoutParams);
			}
		}
		userImage.setUser(owner, 1, this.sourceName);
	}

	private void onNoteClicked(View view) {
		// The stored activity must be an Activity2 for this cast.
		Intent checkinDetailIntent = CheckinCommentsFragmentActivity.newIntent(context, (Activity2) activity, activity.getActivityId(), activity.getExtraInfo(), false);
		context.startActivity(checkinDetailIntent);
	}

	/**
	 * Static, so the image click handler captures only the URL, which is posted as a
	 * CheckinImageClickEvent.
	 */
	private static void onImageClicked(String url, View view) {
		CheckinImageClickEvent.post(url);
	}

	private void bindHeaderText(FeedActivity activity, TextView textToBind, TextView subtitleToBind) {
		SpannableString spannable = null;
		// The author's name is drawn in black, unlike the link-colored names elsewhere. It links
		// to the author's profile with activity.getId() as its activity id.
		spannable = SpanUtils.createClickableProfileSpan(context, activity.getUser().getName(), activity.getUser().getId(), activity.getId(),
				Color.BLACK);

		textToBind.setText(spannable);
		textToBind.setMovementMethod(LinkMovementMethod.getInstance());
		// The subtitle is shown only when the activity has a target, and is built from the
		// activity_feed_at_item string.
		if (activity.getTarget() != null) {
			subtitleToBind.setText(SpanUtils.formatActivityFeedString(context, activity, R.string.activity_feed_at_item, activity.getTarget()));
			subtitleToBind.setVisibility(View.VISIBLE);
			subtitleToBind.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			subtitleToBind.setVisibility(View.GONE);
		}
	}
}

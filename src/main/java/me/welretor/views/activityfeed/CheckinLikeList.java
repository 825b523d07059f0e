/*
 * Writes the users who liked a check-in into one text view. bindLikes moves the current user to
 * the front when the cache says they like it. It then lists up to nine names as comma-separated
 * profile links, or for ten or more likes a single count link that opens a screen listing every
 * liking user.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.cache.CacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.CheckIn;
import me.welretor.model.UserProfile;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.SpanUtils;

public class CheckinLikeList extends LinearLayout {

	/**
	 * Read once from preferences in the constructor and compared against each like's user id.
	 */
	protected UserProfile currentUser;
	private Context context;
	protected int linkColor;
	private TextView likesText;

	public CheckinLikeList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		linkColor = UiUtils.getActionBarColor(this.context);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.checkin_like_list, this, true);
		likesText = findViewById(R.id.checkin_like_list_users);
		currentUser = AppPreferences.getCurrentUser(this.context);
	}

	public void bindLikes(FeedActivity activity, String sourceName) {
		List<CheckIn> likes = activity.getLikes();
		// The activity must be an Activity2 for this cast, and its likes list must be non-null.
		boolean amILiking = CacheManager.getInstance().isLiked((Activity2) activity);
		// Move the current user's like to the front
		if (amILiking) {
			int indexOfMe = -1;
			for (int i = 0; i < likes.size(); i++) {
				if (likes.get(i).getUser().getId().equals(currentUser.getId())) {
					indexOfMe = i;
					break;
				}
			}
			// The activity's own likes list is reordered in place, so [A, me, B] becomes [me, A,
			// B]. An index of 0, or -1 when not found, leaves it unchanged.
			if (indexOfMe > 0) {
				CheckIn me = likes.remove(indexOfMe);
				likes.add(0, me);
			}
		}
		CharSequence list;

		// Nine or fewer likes are spelled out, and the current user appears as the you string.
		// Each profile span receives sourceName as its activity id.
		if (likes.size() < 10) {
			list = "";
			for (int i = 0; i < likes.size(); i++) {
				CheckIn checkIn = likes.get(i);
				SpannableString likeUser;
				if (checkIn.getUser().getId().equals(currentUser.getId())) {
					likeUser = SpanUtils.createClickableProfileSpan(context, context.getString(R.string.you), checkIn.getUser().getId(), sourceName, linkColor);
				} else {
					likeUser = SpanUtils.createClickableProfileSpan(context, checkIn.getUser().getName(), checkIn.getUser().getId(), sourceName, linkColor);
				}
				// A separator goes before every name but the first, colored like the links.
				if (i > 0) {
					SpannableString separator = new SpannableString(", ");
					separator.setSpan(new ForegroundColorSpan(linkColor), 0, separator.length(), 33);
					list = TextUtils.concat(list, separator, likeUser);
				} else {
					list = TextUtils.concat(list, likeUser);
				}
			}
		} else {
			// With ten or more likes, 12 for example, the num_users_like text formatted with 12
			// becomes one linked span.
			List<String> userIds = new ArrayList<>();
			for (CheckIn checkIn : likes) {
				userIds.add(checkIn.getUser().getId());
			}
			list = createLikesSummary(userIds, linkColor);
		}
		likesText.setText(list);
		likesText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private SpannableString createLikesSummary(List<String> comments, int linkColor) {
		int userCount = comments.size();
		final List<String> userIds = comments;
		String totalLikes = getContext().getString(R.string.num_users_like, userCount);
		SpannableString commentSpannable = new SpannableString(totalLikes);

		commentSpannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Opens the users screen with the ids captured when the summary was built, in the
				// display order from bindLikes.
				Intent usersIntent = UsersFragmentActivity.newIntent(getContext(), userIds);
				getContext().startActivity(usersIntent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(linkColor);
				ds.setTypeface(Typeface.DEFAULT);
			}

		}, 0, commentSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return commentSpannable;
	}

}

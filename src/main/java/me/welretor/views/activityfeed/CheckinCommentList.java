/*
 * Renders a check-in's comments as a run of inline rows. Each row is a clickable author name
 * followed by the comment body, with its text spans and detected links. showComments clears the
 * container and then adds either every comment or, for long lists, a condensed set with a tappable
 * line that opens the full comments screen.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.model.activityfeed.FeedTextSpan;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ActivityTextSpanner;
import me.welretor.util.SpanUtils;

public class CheckinCommentList extends LinearLayout {

	private Context context;
	protected int linkColor;
	private ViewGroup commentsContainer;

	public CheckinCommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		linkColor = UiUtils.getActionBarColor(this.context);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.checkin_comment_list, this, true);
		commentsContainer = findViewById(R.id.checkin_comments);
	}

	public void showComments(final List<CheckinComment> comments, final FeedActivity checkin, boolean shortVersionRequired) {
		// Clearing first keeps rows from an earlier bind from piling up when the view is reused.
		commentsContainer.removeAllViews();
		// With shortVersionRequired true, or three or fewer comments, every comment is listed.
		// Otherwise, with 7 comments for example, the rows added in order are comment 0, a line
		// for the 4 hidden ones, then comments 5 and 6.
		if (!shortVersionRequired && comments.size() > 3) {
			// Show the first comment and the last two, with a link to the rest in between
			List<CheckinComment> first = comments.subList(0, 1);
			List<CheckinComment> last = comments.subList(comments.size() - 2, comments.size());
			addComments(first, checkin);
			int additionalCommentCount = (comments.size() - 3);
			TextView viewMore = (TextView) LayoutInflater.from(context).inflate(R.layout.checkin_comment_additional, null);
			String textContent = context.getString(R.string.more_comments_plural, comments.size() - 3);
			// Exactly four comments leaves one hidden, so the singular string without a count is
			// used.
			if (additionalCommentCount == 1) {
				textContent = context.getString(R.string.more_comments_singular);
			}
			viewMore.setText(textContent);
			viewMore.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			commentsContainer.addView(viewMore);
			viewMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The check-in must be an Activity2 for this cast, or the tap throws
					// ClassCastException.
					Intent commentDetailIntent = CheckinCommentsFragmentActivity.newIntent(context, (Activity2) checkin, checkin.getActivityId(), checkin.getExtraInfo(), false, false, true);
					context.startActivity(commentDetailIntent);
				}
			});
			addComments(last, checkin);
		} else {
			addComments(comments, checkin);
		}
	}

	private void addComments(List<CheckinComment> comments, FeedActivity activity) {
		for (CheckinComment checkinComment : comments) {
			// Rows receive activity.getId() as the activity id for their name spans.
			commentsContainer.addView(createCommentView(checkinComment, activity.getId()));
		}
	}

	private TextView createCommentView(CheckinComment checkinComment, String activityId) {
		TextView result = (TextView) LayoutInflater.from(context).inflate(R.layout.checkin_comment_inline, null);
		SpannableString name = SpanUtils.createClickableProfileSpan(context, checkinComment.getUser().getName(), checkinComment.getUser().getId(), activityId, linkColor);
		SpannableString body = new SpannableString(checkinComment.getText());
		int linkColor = UiUtils.getActionBarColor(context);
		// Custom text spans are applied one after another, and each pass returns a new string that
		// the next one builds on. Web, email and phone links are added to the body only after
		// that.
		if (checkinComment.getTextSpans() != null) {
			for (FeedTextSpan textSpan : checkinComment.getTextSpans()) {
				body = new ActivityTextSpanner(textSpan).apply(context, body, linkColor);
			}
		}
		TextView comment = result.findViewById(R.id.checkin_comment);
		Linkify.addLinks(body, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		// The author name and body are joined with a single space. The comment text must be
		// non-null, since building a SpannableString from null throws.
		comment.setText(TextUtils.concat(name, " ", body));
		comment.setMovementMethod(LinkMovementMethod.getInstance());
		return result;
	}

}

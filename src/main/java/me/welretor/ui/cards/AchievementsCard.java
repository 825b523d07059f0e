/*
 * Shows a user's badges as a list card built on ListCardView. setBadges merges completed and
 * uncompleted badges into one list, marks each badge's enabled flag, builds the count subtitle and
 * passes the list to bindItems. createItemView draws each badge from that flag and opens its
 * details on tap. Item taps and the "view all" tap both report through trackBadgeAction.
 * createClickListener returns a listener only after setBadges has stored a non-blank id.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Badge;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.ui.phone.BadgesFragmentActivity;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;

import org.apache.commons.lang3.StringUtils;

public class AchievementsCard extends ListCardView<Badge> {

	/**
	 * Holds the userId given to setBadges. It picks the subtitle wording and is the id passed to
	 * BadgesFragmentActivity.newIntent for the full list.
	 */
	private String eventId;
	/**
	 * Kept from setBadges so trackImpression can report how many badges are completed.
	 */
	private int completedCount;

	public AchievementsCard(Context context) {
		this(context, null);
	}

	public AchievementsCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AchievementsCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Completed badges come first, so positions 0 to completedCount-1 are the enabled ones. For
	 * example, 3 completed and 5 uncompleted give subtitle arguments (3, 8). The enabled field of
	 * the passed Badge objects is overwritten.
	 */
	public void setBadges(List<Badge> completedBadges, List<Badge> uncompletedBadges, String userId, String title) {
		eventId = userId;
		completedCount = completedBadges.size();
		int uncompletedCount = uncompletedBadges.size();
		// The current user gets the you_have_x_of_y wording and anyone else gets x_of_y, with the
		// same numbers.
		if (ImageUtils.isCurrentUserId(eventId, context)) {
			subtitle = context.getString(R.string.you_have_x_of_y, completedCount, uncompletedCount + completedCount);
		} else {
			subtitle = context.getString(R.string.x_of_y, completedCount, uncompletedCount + completedCount);
		}

		List<Badge> badges = new ArrayList<>();
		for (Badge completedBadge: completedBadges) {
			completedBadge.enabled = true;
			badges.add(completedBadge);
		}

		for (Badge uncompletedBadge: uncompletedBadges) {
			uncompletedBadge.enabled = false;
			badges.add(uncompletedBadge);
		}

		bindItems(badges, title);
	}

	@Override
	public View createItemView(final Badge badge, final int index) {
		View view = View.inflate(context, R.layout.badge_list_item, null);
		final ImageView imageView = view.findViewById(R.id.badge_item_image);
		TextView nameTextView = view.findViewById(R.id.badge_item_name);
		TextView descriptionTextView = view.findViewById(R.id.badge_item_description);

		String img;
		// The enabled flag set in setBadges chooses between the normal image and the disabled
		// image.
		if (badge.enabled) {
			img = badge.getImageUrl();
		} else {
			img = badge.getDisabledImageUrl();
		}

		nameTextView.setText(badge.getName());
		descriptionTextView.setText(badge.getDescription());
		// If loading throws IllegalArgumentException, the error is logged and the image is left
		// empty so the row still shows.
		try {
			PicassoProvider.getPicasso(context).load(img).fit().into(imageView);
		} catch (IllegalArgumentException i) {
			Logger.logException("Image URL is null", i);
			imageView.setImageDrawable(null);
		}

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, BadgeFragmentActivity.class);
				Bundle bundle = new Bundle();
				// The badge goes in under the key held in R.string.badges, so the details screen
				// must use the same key.
				bundle.putSerializable(getResources().getString(R.string.badges), badge);
				i.putExtras(bundle);
				context.startActivity(i);

				trackBadgeAction(badge.getId(), index);
			}
		});

		// Uncompleted badges are drawn at half opacity.
		if (badge.enabled) {
			view.setAlpha(1);
		} else {
			view.setAlpha(.5f);
		}

		return view;
	}

	@Override
	public void trackImpression() {
		List<ScreenTypeResolver.NamedValue> badgeIds = new ArrayList<>();
		// Only the first visibleRowCount badges are reported, each with its position in the list.
		for (int i = 0; i < visibleRowCount; i++) {
			// items.get throws if the list has fewer than visibleRowCount entries, so that count
			// must not exceed the bound badges.
			Badge badge = items.get(i);
			badgeIds.add(new ScreenTypeResolver.NamedValue(badge.getId(), i));
		}

		MetricBuilder.create()
				.withMetricType("impression")
				.withIdentifier("badgesCard")
				.withProperty("Badges", badgeIds)
				.withProperty("Count", visibleRowCount)
				.withProperty("Completed", completedCount)
				.send();
	}

	@Override
	public OnClickListener createClickListener(List<Badge> cards) {
		// With no id there is no target for the full list, so null is returned.
		if (StringUtils.isNotBlank(eventId)) {
			return new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(BadgesFragmentActivity.newIntent(eventId, context));
					trackBadgeAction(null, null);
				}
			};
		}
		return null;
	}

	/**
	 * A null index marks the "view all" tap: Type becomes "viewAll" and ItemId and Index are null.
	 * Item taps pass the badge id and its list position.
	 */
	private void trackBadgeAction(String badgeId, Integer index) {
		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("badgeButton")
				.withProperty("Type", (Object) (index != null ? "item" : "viewAll"))
				.withProperty("ItemId", (Object) badgeId)
				.withProperty("Index", index != null ? index : null)
				.withProperty("View", (Object) getViewTrackerConstant())
				.send();
	}
}

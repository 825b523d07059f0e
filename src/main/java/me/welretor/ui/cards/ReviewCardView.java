/*
 * Shows one rating as a card: the rater's avatar and name, a read-only rating bar, an optional
 * comment and a sync indicator. Either constructor inflates the layout once through initViews, and
 * bind then fills those child views from an ItemRating. bind can run again to reuse the card for
 * another rating. Tapping the name opens the rater's profile screen through an intent built during
 * bind.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.welretor.WelreTorApplication;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.ItemRating;
import me.welretor.model.UserActionType;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.views.CircularPersonView;
import me.welretor.views.DDRatingBar;
import me.welretor.views.SyncStatusView;

import org.apache.commons.lang3.StringUtils;

public class ReviewCardView extends RelativeLayout {

	private CircularPersonView personView;
	private TextView nameView;
	private DDRatingBar ratingBar;
	private View divider;
	private TextView reviewView;
	private SyncStatusView syncStatusView;
	/**
	 * Kept from the last bind call and handed to the avatar view; it is null until bind runs.
	 */
	private String trackerConstant;
	/**
	 * The constructor's context; bind uses it both to build the profile intent and to start it.
	 */
	private Context context;

	public ReviewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.context = context;
        initViews();
    }
	
	public ReviewCardView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public void bind(ItemRating rating, String trackerConstant) {
        this.trackerConstant = trackerConstant;
		// rating.getSource() is dereferenced several times in bind, so it must be non-null.
		personView.setPerson(rating.getSource(), 1, this.trackerConstant);
        nameView.setText(rating.getSource().getFullDisplayName());

        ratingBar.setRating(rating.getRating());

        // The divider and comment are shown only when the comments are not blank; otherwise both
        // collapse with GONE so no empty gap remains.
        if (StringUtils.isNotBlank(rating.getComments())) {
            divider.setVisibility(View.VISIBLE);
            reviewView.setVisibility(View.VISIBLE);
            reviewView.setText(rating.getComments());
        } else {
            divider.setVisibility(View.GONE);
            reviewView.setVisibility(View.GONE);
        }

		// The sync state is looked up for this rating under the RATING action type, through the
		// application instance.
		syncStatusView.setSyncState(rating.loadSyncState(WelreTorApplication.getInstance(), UserActionType.RATING));

		// The intent is built once per bind and captured by the listener, so each tap reuses it.
		// Rebinding replaces the listener with one for the new source.
		final Intent intent = ProfileDisplayFragmentActivity.newIntent(rating.getSource().getId(), context);
		nameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(intent);
			}
		});
	}
	
	private void initViews() {
		// attachToRoot is true, so the layout's children become children of this card. The
		// findViewById lookups below can only find them after this inflation.
		LayoutInflater.from(getContext()).inflate(R.layout.review_card, this, true);
		personView = (CircularPersonView) findViewById(R.id.review_card_circular_person_view);
		nameView = (TextView) findViewById(R.id.review_card_name);
		ratingBar = (DDRatingBar) findViewById(R.id.review_card_rating);
		divider = findViewById(R.id.review_card_divider);
		reviewView = (TextView) findViewById(R.id.review_card_review);
		syncStatusView = (SyncStatusView) findViewById(R.id.review_card_network_error);
		// The rating bar is display-only on this card.
		ratingBar.setClickable(false);
        // Background and padding are set in code after inflation, so every instance gets the card
        // look whichever constructor ran.
        setBackgroundResource(R.drawable.card_background);
        int padding = getResources().getDimensionPixelOffset(R.dimen.card_inside_padding);
        setPadding(padding, padding, padding, padding);
	}
}

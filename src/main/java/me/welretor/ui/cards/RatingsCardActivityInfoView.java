/*
 * Activity feed entry that asks the user to rate an item, or thanks them once they have.
 * bindComment binds the views, reads the RatingsCard from the feed activity's context, and chooses
 * between the rating controls and the thank-you button from whether the cache holds a rating for
 * the item. It then fills in the title, the average stars and text and the review count, and sends
 * an impression metric. A change on the star bar switches to the thank-you state and submits the
 * rating with an empty review.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.common.RequestPresenter;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.RatingsCard;
import me.welretor.model.activityfeed.FeedActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.DDRatingBar;
import me.welretor.views.activityfeed.ActivityInfoView;

public class RatingsCardActivityInfoView extends ActivityInfoView{
    private Context context;

    @BindView(R.id.rating_card_average_rating_text)
    TextView mAverageRatingText;
    @BindView(R.id.rating_card_average_rating_stars)
    DDRatingBar mAverageRating;
    @BindView(R.id.rating_card_user_rating)
    DDRatingBar mUserRating;
    @BindView(R.id.rating_card_number_of_ratings_text)
    TextView mNumReviews;
    @BindView(R.id.rating_card_body)
    TextView mRatingCardBody;
    @BindView(R.id.rating_card_thank_you_button)
    Button mThankYouButton;
    @BindView(R.id.ratings_card_separator)
    View mViewSeparator;

    /**
     * Looked up by id in bindComment rather than bound; setupUiComponents uses it, so that lookup
     * must come first.
     */
    private LinearLayout rateSessionLayout;


    public RatingsCardActivityInfoView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ratings_to_complete_card;
    }

    @Override
    protected void bindComment(FeedActivity commentEntry) {
        // Binding runs on each call, so the fields follow the currently inflated layout.
        ButterKnife.bind(this);

        // A null entry or a null activity context leaves the views exactly as inflated.
        if (commentEntry != null && commentEntry.getActivityContext() != null) {

            final RatingsCard ratingsCard = commentEntry.getActivityContext().getRatingsCard();
            rateSessionLayout = findViewById(R.id.rate_session_layout);

            // The chosen state comes from the cache at bind time, not from the feed data.
            setupUiComponents(CacheManager.getInstance().hasRating(ratingsCard.getItemId()));
            int reviewCount = ratingsCard.getReviewCount();

            mRatingCardBody.setText(ratingsCard.getItemTitle());
            // The star count truncates the average: 3.8 shows 3 stars while the text below shows
            // "3.8".
            mAverageRating.setRating((int) ratingsCard.getAverageRating());
            mUserRating.tintStars(UiUtils.getActionBarColor(context), Color.GRAY);
            mAverageRatingText.setText("" + ratingsCard.getAverageRating());
            mAverageRatingText.setTextColor(UiUtils.getActionBarColor(context));
            mNumReviews.setText(getResources().getQuantityString(R.plurals.reviews_,
                    reviewCount, reviewCount));

            // The user's star bar always starts empty and is tagged "activities" for analytics,
            // with no item id.
            mUserRating.setRating(0);
            mUserRating.setAnalyticsInfo("activities", null, null);

            MetricBuilder.create()
                    .withMetricType("impression")
                    .withIdentifier("rateSessionCard")
                    .withProperty("ItemId", ratingsCard.getItemId())
                    .withProperty("Rating", (int) ratingsCard.getAverageRating())
                    .withProperty("Count", ratingsCard.getReviewCount())
                    .send();

            mUserRating.setOnRatingChangeListener(new DDRatingBar.RatingChangeListener() {
                @Override
                public void onRatingChanged(int rating) {
                    // The UI switches to the thank-you state before submitting and does not wait
                    // for a result.
                    setupUiComponents(true);
                    submitRating(rating, "", ratingsCard.getItemId());
                }
            });
        }
    }


    private void setupUiComponents(boolean ratedByUser) {
        // The two visibilities are always opposite: rated shows only the thank-you button, unrated
        // shows only the rating controls.
        int thankYouButtonVisibility = ratedByUser ? View.VISIBLE : View.GONE;
        int ratingContainerVisibility = ratedByUser ? View.GONE : View.VISIBLE;
        rateSessionLayout.setVisibility(ratingContainerVisibility);
        mRatingCardBody.setVisibility(ratingContainerVisibility);
        mViewSeparator.setVisibility(ratingContainerVisibility);
        mUserRating.setVisibility(ratingContainerVisibility);
        mThankYouButton.setVisibility(thankYouButtonVisibility);

        if (ratedByUser) {
            mThankYouButton.setTextColor(UiUtils.getActionBarColor(context));
            // The thank-you button is made non-clickable, so it acts as a label.
            mThankYouButton.setClickable(false);
        }
    }

    private void submitRating(int rating, String ratingText, String itemId){
        // A new presenter is created for each submission, using the application context.
        RequestPresenter mPresenter = new RequestPresenter(context.getApplicationContext());
        mPresenter.loadQuery(itemId, rating, ratingText);
    }

}

/*
 * Card that shows the current user's star rating and review for one item, an optional average
 * rating, and an edit button. bind stores the item identity, looks up the user's rating in
 * CacheManager (falling back to an empty rating of 0), fills the star bar and review text, and may
 * send a one-time impression metric. While attached, the view listens to the cache and refreshes
 * from it when the cache loads. A change to the star bar submits the new stars with the shown
 * review text through RequestPresenter. The edit button opens RatingDialogFragment, which needs
 * the hosting context to be a FragmentActivity.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.DecimalFormat;

import me.welretor.cache.CacheListener;
import me.welretor.cache.CacheManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.common.RequestPresenter;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.ui.dialog.RatingDialogFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.DDRatingBar;

import org.apache.commons.lang3.StringUtils;

public class RatingCardView extends BaseCardView implements CacheListener {

    private TextView averageRatingText, reviewText, numRatingsText;
    private DDRatingBar averageRatingBar, userRatingBar;
    private Button editButton;
    private String itemId;
    private String itemName;
    private String listId;
    private String itemType;
    /**
     * Set once an impression is sent and not reset anywhere here, so each view instance sends at
     * most one impression.
     */
    private boolean impressionTracked = false;
    private Context context;

    public RatingCardView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;

        initViews();
    }

    public RatingCardView(Context context){
        this(context, null);
    }

    /**
     * itemType is passed to the star bar's analytics and must be non-blank for the impression to
     * be sent.
     */
    public void bind(String itemId, String itemName, String listId, String itemType, String impressionName){
        this.itemId = itemId;
        this.itemName = itemName;
        this.listId = listId;
        this.itemType = itemType;

        ItemRating rating = findRating(this.itemId);
        setupRatingBar(rating);
        if(StringUtils.isNotBlank(impressionName)) {
            trackImpression(rating, impressionName);
        }
    }

    public void showAverageRating(int numRatings, double rating){
        // When either value is zero or negative, nothing changes and the average views keep their
        // earlier state. For example, 4.26 from 12 ratings shows 4 stars, the text "4.3", and
        // x_ratings with 12.
        if(rating > 0 && numRatings > 0) {
            averageRatingBar.setRating(Math.round((float) rating));
            final DecimalFormat formatter = new DecimalFormat("0.0");
            averageRatingText.setText(formatter.format(rating));
            numRatingsText.setText(getResources().getString(R.string.x_ratings, numRatings));

            averageRatingBar.setVisibility(VISIBLE);
            averageRatingText.setVisibility(VISIBLE);
            numRatingsText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onCacheLoaded() {
        // Refreshes only after bind has set both the id and the name.
        if(itemId != null && itemName != null) {
            ItemRating rating = findRating(itemId);
            setupRatingBar(rating);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is skipped in the layout editor preview.
        if(!isInEditMode()) {
            CacheManager.getInstance().addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on every detach, matching the registration made while attached.
        CacheManager.getInstance().removeListener(this);
    }

    /**
     * The rating is never null here, because findRating always returns an object. Each call
     * replaces both click listeners.
     */
    private void setupRatingBar(ItemRating rating){
        setUserRating(rating);
        userRatingBar.setOnRatingChangeListener(new DDRatingBar.RatingChangeListener() {

            @Override
            public void onRatingChanged(int rating) {
                // The review text is read from the TextView at change time, so the existing
                // comment is resubmitted along with the new stars.
                submitRating(rating, reviewText.getText().toString(), itemId);
            }
        });
        userRatingBar.setAnalyticsInfo(itemType, itemId, rating.getComments());

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws a ClassCastException if the card was created with a context that
                // is not a FragmentActivity.
                FragmentActivity activity = (FragmentActivity) context;

                Item item = new Item();
                item.setName(itemName);
                item.setId(itemId);
                item.setListId(listId);

                RatingDialogFragment.newInstance(item)
                        .show(activity.getSupportFragmentManager(), "RatingDialogFragment");

            }
        });
    }

    private void initViews(){

        // Inflates straight into this view, which is why findViewById on this works below.
        inflate(context, R.layout.rating_card, this);

        userRatingBar = findViewById(R.id.rating_card_user_rating);
        averageRatingText = findViewById(R.id.rating_card_average_rating_text);
        averageRatingBar = findViewById(R.id.rating_card_average_rating_stars);
        numRatingsText = findViewById(R.id.rating_card_number_of_ratings_text);
        reviewText = findViewById(R.id.rating_card_rating_text_text_view);
        editButton = findViewById(R.id.rating_card_edit_button);

        int color = UiUtils.getActionBarColor(context);

        editButton.setTextColor(color);
    }

    private void setUserRating(ItemRating rating){
        userRatingBar.setRating(rating.getRating());
        reviewText.setText(rating.getComments());

        // A blank review hides the text and labels the button to add a review instead of editing
        // one.
        if(StringUtils.isNotBlank(rating.getComments())){
            reviewText.setVisibility(VISIBLE);
            editButton.setText(R.string.edit_your_review);
        }
        else {
            reviewText.setVisibility(GONE);
            editButton.setText(R.string.add_a_review);
        }
    }

    private void submitRating(int rating, String ratingText, String itemId){
        // A new presenter is created for each submission, using the application context.
        RequestPresenter mPresenter = new RequestPresenter(context.getApplicationContext());
        mPresenter.loadQuery(itemId, rating, ratingText);
    }

    private ItemRating findRating(String itemId){
        ItemRating rating = CacheManager.getInstance().getRating(itemId);

        // With no cached rating, an empty rating of 0 with null comments is used, so the bar shows
        // no stars.
        return rating != null ? rating : new ItemRating(0, null);
    }

    private void trackImpression(ItemRating rating, String impressionName){
        // The Rating property is sent as null when the user's rating is 0, so an unrated item
        // reports no value.
        if(StringUtils.isNotBlank(itemId)
                && StringUtils.isNotBlank(itemType)
                && rating != null
                && !impressionTracked){
            impressionTracked = true;
            MetricBuilder.create()
                    .withMetricType("impression")
                    .withIdentifier(impressionName)
                    .withProperty("ItemId", itemId)
                    .withProperty("Rating", rating.getRating() == 0 ? null : rating.getRating())
                    .send();
        }
    }
}

/*
 * Shows five star images whose fill level reflects an integer rating, and lets a tap on a star set
 * the rating to that star's position. The constructor inflates the layout and loads the two shared
 * star drawables. Unless the android clickable attribute is false, it also attaches a
 * StarClickListener to each star. A tap notifies the RatingChangeListener, repaints the stars
 * through updateStars and sends an analytics metric built from the values given to
 * setAnalyticsInfo; setRating only repaints, without notifying or tracking.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;

/**
 * A view containing five rating stars which can be selected (if clickable is true)
 * positions are indexed from left to right starting at 1
 */
public class DDRatingBar extends LinearLayout {
    /**
     * Current rating; it stays 0 until set, which leaves every star empty.
     */
    private int rating = 0;
    private boolean inflated = false;
    private RatingChangeListener ratingChangeListener;
    private Drawable filledStar;
    private Drawable emptyStar;
    private ImageView star1View;
    private ImageView star2View;
    private ImageView star3View;
    private ImageView star4View;
    private ImageView star5View;
    private String viewName;
    private String itemId;
    private String itemText;

    public DDRatingBar(Context context) {
        this(context, null);
    }

    public DDRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no attribute set, as from the one-argument constructor, the stars are clickable;
        // otherwise the android:clickable value decides, defaulting to true.
        boolean clickable = attrs == null || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "clickable", true);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.dd_rating_bar, this);
        inflated = true;

        // Wrapped so DrawableCompat can tint them; these same two instances are placed in all five
        // ImageViews rather than one copy per star.
        filledStar = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_action_important));
        emptyStar = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_action_not_important));

        star1View = findViewById(R.id.dd_rating_bar_1_star);
        star2View = findViewById(R.id.dd_rating_bar_2_star);
        star3View = findViewById(R.id.dd_rating_bar_3_star);
        star4View = findViewById(R.id.dd_rating_bar_4_star);
        star5View = findViewById(R.id.dd_rating_bar_5_star);

        if (clickable) {
            star1View.setOnClickListener(new StarClickListener(1));
            star2View.setOnClickListener(new StarClickListener(2));
            star3View.setOnClickListener(new StarClickListener(3));
            star4View.setOnClickListener(new StarClickListener(4));
            star5View.setOnClickListener(new StarClickListener(5));
        }
    }

    /**
     * Because every star shows one of these two shared instances, a single call recolours all five
     * stars together.
     */
    public void tintStars(int filledColor, int emptyColor) {
        DrawableCompat.setTint(filledStar, filledColor);
        DrawableCompat.setTint(emptyStar, emptyColor);
    }

    public int getRating() {
        return rating;
    }

    /**
     * After construction inflated is true, so this repaints the stars; unlike a tap, it neither
     * calls the listener nor sends a metric.
     */
    public void setRating(int rating) {
        if (inflated) {
            updateStars(rating);
        } else {
            this.rating = rating;
        }
    }

    public void setOnRatingChangeListener(RatingChangeListener ratingChangeListener) {
        this.ratingChangeListener = ratingChangeListener;
    }

    public void setAnalyticsInfo(String viewName, String itemId, String itemText) {
        this.viewName = viewName;
        this.itemId = itemId;
        this.itemText = itemText;
    }

    /**
     * Fills stars 1 through rating and empties the rest, e.g. rating 3 fills stars 1 to 3 and
     * empties 4 and 5; 0 or less empties all, 5 or more fills all.
     */
    private void updateStars(int rating) {
        this.rating = rating;

        if (rating >= 1) {
            star1View.setImageDrawable(filledStar);
        } else {
            star1View.setImageDrawable(emptyStar);
        }

        if (rating >= 2) {
            star2View.setImageDrawable(filledStar);
        } else {
            star2View.setImageDrawable(emptyStar);
        }

        if (rating >= 3) {
            star3View.setImageDrawable(filledStar);
        } else {
            star3View.setImageDrawable(emptyStar);
        }

        if (rating >= 4) {
            star4View.setImageDrawable(filledStar);
        } else {
            star4View.setImageDrawable(emptyStar);
        }

        if (rating >= 5) {
            star5View.setImageDrawable(filledStar);
        } else {
            star5View.setImageDrawable(emptyStar);
        }
    }

    /**
     * The item id, text and view name are whatever setAnalyticsInfo last stored, and are null if
     * it was never called.
     */
    private void trackRating(final int rating) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("rateButton")
                .withProperty("ItemId", (Object) itemId)
                .withProperty("Rating", rating)
                .withProperty("Text", (Object) itemText)
                .withProperty("View", (Object) viewName)
                .send();
    }

    public interface RatingChangeListener {
        public void onRatingChanged(int rating);
    }

    /**
     * Each instance carries the fixed position, 1 to 5, of the star it is attached to.
     */
    private class StarClickListener implements OnClickListener {
        private int rating;

        public StarClickListener(int rating) {
            super();
            this.rating = rating;
        }

        @Override
        public void onClick(View view) {
            // The listener runs before updateStars, so getRating() called inside the callback
            // still returns the previous rating.
            if (ratingChangeListener != null) {
                ratingChangeListener.onRatingChanged(rating);
            }

            updateStars(rating);
            trackRating(rating);
        }
    }
}

/*
 * Shows five smiley faces and accepts a single choice, after which further taps are ignored. init
 * inflates the layout and wires a SmileyClickListener with positions 1 to 5 to each face. It also
 * creates the SatisfactionSmileyAnimator on the bar's inner layout. A tap notifies the
 * SmileyChangeListener, stores the rating, starts the selection animation and locks the bar, while
 * setUserSelectedRating instead reduces the bar to one chosen face in the centre slot.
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

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.cards.SatisfactionSmileyAnimator;

/**
 * A view containing five smileys which can be selected once,
 * positions are indexed from left to right starting at 1
 */
public class DDSmileyBar extends LinearLayout {
    private int rating = 0;
    private SmileyChangeListener changeListener;
    private ImageView smiley1View;
    private ImageView smiley2View;
    private ImageView smiley3View;
    private ImageView smiley4View;
    private ImageView smiley5View;
    private SatisfactionSmileyAnimator cardHelper;
    private LinearLayout smileyBarLayout;
    /**
     * Set by the first accepted tap; nothing in this class clears it, so each instance takes one
     * selection.
     */
    private boolean ratingLocked;

    public DDSmileyBar(Context context) {
        this(context, null);
    }

    public DDSmileyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    /**
     * With showLabels true the current children are removed before inflating again; the
     * constructor passes false, inflating into the still empty layout.
     */
    public void init(Context context, boolean showLabels) {
        if (showLabels == true) {
            removeAllViews();
        }

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.dd_smiley_bar, this);

        smileyBarLayout = (LinearLayout) findViewById(R.id.smiley_bar_layout);

        smiley1View = (ImageView) findViewById(R.id.dd_satisfaction_smiley_1);
        smiley2View = (ImageView) findViewById(R.id.dd_satisfaction_smiley_2);
        smiley3View = (ImageView) findViewById(R.id.dd_satisfaction_smiley_3);
        smiley4View = (ImageView) findViewById(R.id.dd_satisfaction_smiley_4);
        smiley5View = (ImageView) findViewById(R.id.dd_satisfaction_smiley_5);

        smiley1View.setOnClickListener(new SmileyClickListener(1));
        smiley2View.setOnClickListener(new SmileyClickListener(2));
        smiley3View.setOnClickListener(new SmileyClickListener(3));
        smiley4View.setOnClickListener(new SmileyClickListener(4));
        smiley5View.setOnClickListener(new SmileyClickListener(5));

        // Created after the views are found, because the animator is given the inflated
        // smiley_bar_layout.
        cardHelper = new SatisfactionSmileyAnimator(smileyBarLayout);
    }

    public int getRating() {
        return rating;
    }

    private void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Skipped while an animation runs or after a selection. The other faces become INVISIBLE
     * rather than GONE, so they keep their space and the centre face stays in place. The centre
     * face gets a listener carrying the given rating instead of 3.
     */
    public void setUserSelectedRating(int rating) {
        // Shows only the selected smiley, in the middle position
        if (!cardHelper.isAnimating() && !ratingLocked) {
            smiley1View.setVisibility(View.INVISIBLE);
            smiley2View.setVisibility(View.INVISIBLE);
            smiley3View.setImageDrawable(getSmileyDrawable(rating));
            smiley3View.setOnClickListener(new SmileyClickListener(rating));
            smiley4View.setVisibility(View.INVISIBLE);
            smiley5View.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnRatingChangeListener(SmileyChangeListener ratingChangeListener) {
        this.changeListener = ratingChangeListener;
    }

    /**
     * Maps 1 to 5 onto the faces from aggro to excited, and any other value also returns excited;
     * each call loads the drawable again from the context.
     */
    private Drawable getSmileyDrawable(int smiley) {
        switch (smiley) {
            case 1:
                return ContextCompat.getDrawable(getContext(), R.drawable.aggro);
            case 2:
                return ContextCompat.getDrawable(getContext(), R.drawable.ugh);
            case 3:
                return ContextCompat.getDrawable(getContext(), R.drawable.meh);
            case 4:
                return ContextCompat.getDrawable(getContext(), R.drawable.yay);
            case 5:
                return ContextCompat.getDrawable(getContext(), R.drawable.excited);
            default:
                return ContextCompat.getDrawable(getContext(), R.drawable.excited);
        }
    }

    public interface SmileyChangeListener {
        void onSmileySelected(int rating);
    }

    private class SmileyClickListener implements OnClickListener {
        private int smileyRating;

        public SmileyClickListener(int smileyRating) {
            super();
            this.smileyRating = smileyRating;
        }

        @Override
        public void onClick(View view) {
            // After the first selection this returns at once, in addition to the faces being made
            // non-clickable below.
            if (ratingLocked) {
                return;
            }
            if (changeListener != null) {
                changeListener.onSmileySelected(smileyRating);
            }
            // The rating is stored before the animation starts and before the bar is locked.
            setRating(smileyRating);
            // The centre view may show another rating's face; the animation follows the view.
            cardHelper.animateSelection(view == smiley3View ? 3 : smileyRating);
            ratingLocked = true;
            disableClicks();
        }

        /**
         * Turns off clicking on all five faces; ratingLocked still stops any call that does reach
         * onClick.
         */
        private void disableClicks() {
            smiley1View.setClickable(false);
            smiley2View.setClickable(false);
            smiley3View.setClickable(false);
            smiley4View.setClickable(false);
            smiley5View.setClickable(false);
        }
    }

}

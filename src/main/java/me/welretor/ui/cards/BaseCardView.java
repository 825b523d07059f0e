/*
 * Gives every card the same corner radius, elevation from dimension resources, and compat padding.
 * The one- and two-argument constructors chain to the three-argument one, so each path applies the
 * style.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import me.welretor.kcwmh.walmartevents.R;

public class BaseCardView extends CardView {

    public BaseCardView(Context context) {
        this(context, null);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCardStyle();
    }

    private void applyCardStyle() {
        setRadius(getResources().getDimensionPixelSize(R.dimen.card_corner_radius));
        setCardElevation(getResources().getDimensionPixelSize(R.dimen.card_elevation));
        setUseCompatPadding(true);
    }
}

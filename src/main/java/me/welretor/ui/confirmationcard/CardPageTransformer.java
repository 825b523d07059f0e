package me.welretor.ui.confirmationcard;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and fades the cards beside the current one, so the overlapping neighbours read as
 * stacked behind it. A card one page away is drawn at 85% of its size and 60% opacity.
 */
public class CardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the current card and -1 or 1 for its neighbours; pages further away
        // keep the values of a direct neighbour.
        float offset = Math.min(Math.abs(position), 1f);
        // At position 0.5, offset is 0.5, so scale is 0.925 and alpha 0.8.
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
        // The current card is drawn above its neighbours where they overlap.
        page.setTranslationZ(-offset);
    }
}

/*
 * Moves the tab indicator up as content scrolls, capped so at least 48 dp of it stays visible, and
 * moves its first child at a slower rate for a parallax effect.
 */
package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * {@link LinearLayout} responsible for managing how much of the tab indicator is hidden while scrolling.
 */
public class StickyTabsIndicator extends LinearLayout {

    private final float[] scratchPair = new float[2];

    private int minHeightPx;
    private int maxTranslation;
    private float indicatorOffset;

    public StickyTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        minHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
    }

    public StickyTabsIndicator(Context context) {
        this(context, null);
    }

    public void updateTranslation(float translationY) {
        // With a height of 150 px and a minimum of 96 px, the cap is 54 px, so a scroll of -100
        // gives an offset of -54. Until the first size change the cap is 0, so the offset stays 0.
        indicatorOffset = -Math.min((Math.abs(translationY)), maxTranslation);

        setTranslationY(indicatorOffset);
        // The first child moves by the raw scroll divided by 1.9, uncapped; -100 gives about
        // -52.6.
        translateFirstChild(translationY / 1.9f);
    }

    public void translateFirstChild(float indicatorOffset) {
        getChildAt(0).setTranslationY(indicatorOffset);
    }

    public float getCurrentIndicatorScroll() {
        return indicatorOffset;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cap is the part of the height above the 48 dp minimum.
        maxTranslation = h - minHeightPx;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}

/*
 * Sizes this React root view to its first child's laid-out size and reports size changes. Each
 * added child gets a shared layout-change listener, which requests a new layout of the root when
 * the child's height differs from the root's. The next onMeasure then replaces the normal
 * measurement with the child's width and height. It also tells the optional
 * OnDesiredSizeChangedListener the new and previous sizes.
 */
package me.welretor.reactsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.react.ReactRootView;

public class DDResizeReactRootView extends ReactRootView {

    /**
     * -1 means no size has been seen yet, so the first measure with a child always counts as a
     * change.
     */
    private int lastHeight = -1;
    private int lastWidth = -1;
    private OnDesiredSizeChangedListener sizeListener;

    /**
     * Only a height mismatch triggers a relayout, so a width-only change in a child does not by
     * itself make this root remeasure.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
            if (view.getHeight() != DDResizeReactRootView.this.getHeight()) {
                DDResizeReactRootView.this.requestLayout();
            }
        }
    };

    public DDResizeReactRootView(Context context) {
        super(context);
    }

    public DDResizeReactRootView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DDResizeReactRootView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * The listener is added here and removed in onViewRemoved, so a detached child stops
     * triggering relayouts of this root.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        child.removeOnLayoutChangeListener(layoutChangeListener);
    }

    public void setOnDesiredSizeChangedListener(OnDesiredSizeChangedListener l) {
        sizeListener = l;
    }

    public interface OnDesiredSizeChangedListener {
        void onDesiredSizeChanged(int newDesiredWidthPx, int newDesiredHeightPx, int oldDesiredWidthPx, int oldDesiredHeightPx);
    }

    /**
     * Example: the first pass with a 300 by 200 child calls the listener with (300, 200, -1, -1)
     * and measures this view as 300 by 200. A later pass at the same size skips the listener. With
     * no children, the size from super.onMeasure stands.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Reads the child's current laid-out size, not a fresh measurement, so the value
            // reflects the child's last layout pass.
            int dHeight = child.getHeight();
            int dWidth = child.getWidth();

            if (dHeight != lastHeight || dWidth != lastWidth) {
                if (sizeListener != null) {
                    sizeListener.onDesiredSizeChanged(dWidth, dHeight, lastWidth, lastHeight);
                }
                lastHeight = dHeight;
                lastWidth = dWidth;
            }
            setMeasuredDimension(lastWidth, lastHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}

/*
 * A scroll view that passes each vertical scroll position to a single listener. After inflation it
 * sets its background colour and, once laid out, makes its first child at least 151 dp taller than
 * the view itself, so the content can always scroll.
 */
package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new vertical offset `t` is passed on, widened to float; horizontal movement
            // and the old offsets are dropped.
            scrollListener.onScroll(t);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.card_holder_background_color));
        ensureChildMinHeight();
    }

    /**
     * Ensures scrollable contents are taller than the viewable area to view the full content of the scroll view.
     */
    private void ensureChildMinHeight() {
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            // Measured height is only known after layout, so the minimum height is set in a global
            // layout callback rather than here.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed on its first call, so the minimum height is set just
                    // once, from the first measured height.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ((ViewGroup) getChildAt(0)).setMinimumHeight(UiUtils.dpToPx(151, getContext())
                            + ObservableScrollView.this.getMeasuredHeight());
                    // Invalidating and requesting layout makes the new minimum height take effect
                    // in this pass.
                    ObservableScrollView.this.invalidate();
                    ObservableScrollView.this.requestLayout();
                }
            });
        }
    }
}

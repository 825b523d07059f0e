/*
 * SlidingUpPanelLayout whose collapsed panel height becomes the action bar height when UiUtils
 * reports a non-zero value; otherwise the height from the layout attributes stays. It also holds a
 * PanelListener, which declares no methods, and drops it when the view leaves the window.
 */
package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import me.welretor.ui.util.UiUtils;

public class MyAgendaSlidingUpPanelView extends SlidingUpPanelLayout {
    public interface PanelListener {
    }
    private PanelListener panelListener;

    public MyAgendaSlidingUpPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Uses the action bar height as the panel height when it is known
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MyAgendaSlidingUpPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int actionBarHeight = UiUtils.getActionBarHeight(context);
        // A height of 0 is treated as unknown, leaving the panel height unchanged.
        if (actionBarHeight != 0) {
            setPanelHeight(actionBarHeight);
        }
    }

    public void setListener(PanelListener listener) {
        this.panelListener = listener;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // After detaching, the view holds no reference to the listener that was set.
        super.onDetachedFromWindow();

        if (panelListener != null) {
            panelListener = null;
        }
    }
}

/*
 * A FrameLayout that records its latest height so other code can read it through
 * getContainerHeight. onSizeChanged stores the new height after every size change. The value is 0
 * before the first layout, and setContainerHeight can overwrite it until the next size change.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DDContentFragmentContainer extends FrameLayout {

    private int containerHeight;

    public DDContentFragmentContainer(Context context) {
        super(context);
    }

    public DDContentFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDContentFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getContainerHeight() {
        return this.containerHeight;
    }

    public void setContainerHeight(int height) {
        containerHeight = height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // h is in pixels; the width is not stored.
        setContainerHeight(h);
    }
}

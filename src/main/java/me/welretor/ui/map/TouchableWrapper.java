/*
 * FrameLayout that reports drag motion to a callback while still passing every touch on to its
 * children unchanged.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {
    private MapTouchCallback mapTouchCallback;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface MapTouchCallback {
        void onMapTouch();
    }

    public void setMapTouchCallback(MapTouchCallback mapTouchCallback) {
        this.mapTouchCallback = mapTouchCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Fires on every ACTION_MOVE, so many times per drag, and never on down or up; a
                // callback must be set before any move arrives.
                mapTouchCallback.onMapTouch();
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}

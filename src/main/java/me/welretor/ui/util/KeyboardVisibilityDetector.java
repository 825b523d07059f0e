/*
 * Infers soft keyboard changes from the bottom edge of the window's visible display frame, which
 * is checked on every global layout of the decor view. A bottom that moves up reports the keyboard
 * shown, and one that moves down reports it hidden. The listener stays registered until detach is
 * called.
 */
package me.welretor.ui.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

public class KeyboardVisibilityDetector {

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    final View decorView;

    /**
     * May be null, and each callback checks it first, so events are simply dropped without a
     * listener.
     */
    KeyboardListener listener;

    public interface KeyboardListener {
        public void onKeyboardShown(int heightSpan, int visibleHeight, int fullHeight);
        public void onKeyboardHidden(int heightSpan, int visibleHeight, int fullHeight);
    }

    public KeyboardVisibilityDetector(final Window rootWindow, KeyboardListener listener) {
        this.listener = listener;
        decorView = rootWindow.getDecorView();

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect visibleFrame = new Rect();
            private int previousBottom = 0;

            @Override
            public void onGlobalLayout() {

                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int bottom = visibleFrame.bottom;
                // previousBottom is 0 only before the first layout, so that pass just records a
                // baseline and reports nothing; an unchanged bottom also reports nothing.
                if(previousBottom != 0 && previousBottom > bottom) {
                    // heightSpan is the part of the decor view below the visible frame, e.g. a
                    // height of 1920 with a visible bottom of 1100 gives 820.
                    int heightSpan = decorView.getHeight() - visibleFrame.bottom;
                    if(KeyboardVisibilityDetector.this.listener != null) {
                        KeyboardVisibilityDetector.this.listener.onKeyboardShown(heightSpan, bottom, decorView.getHeight());
                    }
                }else if(previousBottom != 0 && previousBottom < bottom) {
                    int heightSpan = decorView.getHeight() - visibleFrame.bottom;
                    if(KeyboardVisibilityDetector.this.listener != null) {
                        KeyboardVisibilityDetector.this.listener.onKeyboardHidden(heightSpan, bottom, decorView.getHeight());
                    }
                }
                previousBottom = bottom;
            }


        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    /**
     * Removes the same listener instance added in the constructor; until then the view tree
     * observer keeps this detector and its listener reachable.
     */
    public void detach() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }


}

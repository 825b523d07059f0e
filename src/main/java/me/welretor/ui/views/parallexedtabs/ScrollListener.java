package me.welretor.ui.views.parallexedtabs;

/**
 * Callback for listening to scroll events from a {@link ListenableScrollFragment}
 */
public interface ScrollListener {
    /**
     * The value is the scroll view's current vertical offset in pixels, as passed by
     * ObservableScrollView.
     */
    void onScroll(float translationY);
}

package me.welretor.ui.views.parallexedtabs;

/**
 * Defines fragments that expose their {@link ObservableScrollView} and accept a {@link ScrollListener}
 * for its scroll events.
 */
public interface ListenableScrollFragment {
    ObservableScrollView getScrollView();
    void setScrollListener(ScrollListener listener);
}

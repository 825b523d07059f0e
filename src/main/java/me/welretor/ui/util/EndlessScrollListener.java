/*
 * Counts pages for an AbsListView and calls onLoadMore once each time the user scrolls within
 * visibleThreshold items of the end, then waits until totalItemCount grows before it fires again.
 */
package me.welretor.ui.util;

import android.widget.AbsListView;

/**
 * Use this class as the listener to the list view to load more data as the list scrolls to end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener
{

    private int  visibleThreshold = 5;
    private int  currentPage      = 0;
    private int  previousTotal    = 0;
    private boolean loading         = true;

    private int startPage = 0;

    public EndlessScrollListener(int visibleThreshold)
    {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(	AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // A shrinking list, such as after a reset, restarts page counting from startPage; an empty
        // list is also marked as loading, so the next growth counts as a completed page.
        if (totalItemCount < previousTotal)
        {
            this.currentPage = startPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0)
            {
                this.loading = true;
            }
        }

        // Because loading starts true, the first non-zero total moves currentPage from 0 to 1
        // without asking for more.
        if (loading)
        {
            if (totalItemCount > previousTotal)
            {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        // With threshold 5, total 20, 10 visible and first at 6, 20 - 10 = 10 is at most 6 + 5 =
        // 11, so page currentPage + 1 is requested; lists of 5 or fewer items never trigger.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && totalItemCount > visibleThreshold)
        {
            onLoadMore(currentPage + 1, totalItemCount);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}

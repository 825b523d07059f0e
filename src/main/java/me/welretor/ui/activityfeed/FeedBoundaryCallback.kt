/*
 * Paging boundary callback that fetches through its own FeedLoader: a plain fetch when nothing
 * loaded locally, and a fetch from the last item's creation time at the list end.
 */
package me.welretor.ui.activityfeed

import androidx.paging.PagedList
import me.welretor.model.activityfeed.Activity2
import me.welretor.util.Logger

internal class FeedBoundaryCallback(
    private val feedTypeInfo: FeedTypeInfo,
    callback: FeedLoader.FeedCallback
) : PagedList.BoundaryCallback<Activity2>() {
    /**
     * Public so the view model can retry this loader's worker.
     */
    val feedRefresher = FeedLoader(callback)

    override fun onZeroItemsLoaded() {
        Logger.debug("ActivityFeedViewModel", "onZeroItemsLoaded")
        feedRefresher.fetchFeed(feedTypeInfo)
    }

    override fun onItemAtEndLoaded(itemAtEnd: Activity2) {
        Logger.debug("ActivityFeedViewModel", "onItemAtEndLoaded")
        feedRefresher.fetchFeed(feedTypeInfo, itemAtEnd.created)
    }
}

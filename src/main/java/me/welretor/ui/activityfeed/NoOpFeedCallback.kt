package me.welretor.ui.activityfeed

/**
 * Empty FeedCallback; subclasses override only the events they need.
 */
internal open class NoOpFeedCallback : FeedLoader.FeedCallback {
    override fun onLoadStarted() { /* no op */
    }

    override fun onFeedResult(feedResult: FeedResult) { /* no op */
    }

    override fun onNetworkFailure() { /* no op */
    }

    override fun onCacheRefreshed() { /* no op */
    }
}

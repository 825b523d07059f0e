/*
 * Starts feed fetches through ApiFacade and reports their outcome to a FeedCallback. fetchFeed
 * queues a load on a single-thread ItemLoader. When that load runs, its LoadCallback is stored and
 * the request is sent with the CacheResultReceiver as its target. onReceiveResult then turns the
 * result code and Bundle into a FeedResult, notifies the FeedCallback, and completes and clears
 * the stored LoadCallback.
 */
package me.welretor.ui.activityfeed

import android.os.Bundle
import android.os.Handler
import me.welretor.api.ApiFacade
import me.welretor.cache.task.CacheRequest
import me.welretor.cache.task.CacheResultReceiver
import java.util.Date
import java.util.concurrent.Executors

internal class FeedLoader(private val callback: FeedCallback) : CacheResultReceiver.ResultCallback {

    /**
     * Handler() binds to the Looper of the constructing thread, which must have one.
     */
    private val cache: CacheResultReceiver = CacheResultReceiver(Handler())
    val worker = ItemLoader(Executors.newSingleThreadExecutor())
    /**
     * Holds at most one waiting load; a later onLoad overwrites it.
     */
    private var pendingCallback: ItemLoader.LoaderListener.LoadCallback? = null

    init {
        cache.setCallback(this)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // 2: network failure, 3: request succeeded
        if (resultCode == 2) {
            callback.onNetworkFailure()
            // Cleared before use so a load is finished only once; result codes other than 2 and 3
            // leave it pending.
            val failed = pendingCallback
            pendingCallback = null
            failed?.onError(Throwable("Network Failure"))
        } else if (resultCode == 3) {
            val feedResult: FeedResult
            if (resultData != null && resultData.containsKey("NEW_ITEMS_RETURNED")) {
                if (resultData.getBoolean("NEW_ITEMS_RETURNED")) {
                    val id = resultData.getString("FIRST_NEW_ITEM_ID", null)
                    feedResult =
                        FeedResult(
                            FeedResultType.NEW_ITEMS_RETURNED,
                            FirstNewItem(id)
                        )
                } else {
                    feedResult =
                        FeedResult(FeedResultType.ITEMS_RETURNED)
                }
            } else if (resultData != null && resultData.containsKey("NEW_ITEMS_AVAILABLE")) {
                // NEW_ITEMS_AVAILABLE maps to the same types as NEW_ITEMS_RETURNED; a missing
                // FIRST_NEW_ITEM_ID gives a null id.
                if (resultData.getBoolean("NEW_ITEMS_AVAILABLE")) {
                    val id = resultData.getString("FIRST_NEW_ITEM_ID", null)
                    feedResult =
                        FeedResult(
                            FeedResultType.NEW_ITEMS_RETURNED,
                            FirstNewItem(id)
                        )
                } else {
                    feedResult =
                        FeedResult(FeedResultType.ITEMS_RETURNED)
                }
            } else if (resultData != null && resultData.containsKey("EMPTY_LIST")) {
                // Every remaining case, whether EMPTY_LIST, any ERROR_CODE or a null Bundle,
                // yields EMPTY.
                feedResult = FeedResult(FeedResultType.EMPTY)
            } else if (resultData != null && resultData.getInt("ERROR_CODE", 0) == 0) {
                feedResult = FeedResult(FeedResultType.EMPTY)
            } else {
                feedResult = FeedResult(FeedResultType.EMPTY)
            }
            // The FeedCallback hears the result before the ItemLoader callback is completed.
            callback.onFeedResult(feedResult)
            val done = pendingCallback
            pendingCallback = null
            done?.onSuccess()
        }
    }

    fun fetchFeed(
        info: FeedTypeInfo?,
        feedStartTime: Date? = null,
        feedEndTime: Date? = null,
        useNet: Boolean = true
    ) {
        // With no feed info nothing is queued and onLoadStarted is not called.
        if (info == null) {
            return
        }
        worker.load(ItemLoader.LoadMode.AFTER, object : ItemLoader.LoaderListener {
            override fun onLoad(callback: ItemLoader.LoaderListener.LoadCallback) {
                // Qualified because the callback parameter of onLoad shadows the field.
                this@FeedLoader.callback.onLoadStarted()
                pendingCallback = callback
                // Only DEFAULT passes the end time and useNet and reports onCacheRefreshed; the
                // other types send feedStartTime and info.info.
                when (info.type) {
                    ActivityFeedFragment.FeedType.USER -> ApiFacade.loadUserFeed(feedStartTime, info.info, cache)
                    ActivityFeedFragment.FeedType.ITEM -> ApiFacade.loadItemFeed(feedStartTime, info.info, cache)
                    ActivityFeedFragment.FeedType.HASH_TAG -> ApiFacade.loadHashTagFeed(feedStartTime, info.info, cache)
                    ActivityFeedFragment.FeedType.DEFAULT -> ApiFacade.loadActivityFeed(feedStartTime, feedEndTime, cache, useNet, object : CacheRequest.CompletionListener {
                        override fun onComplete() {
                            this@FeedLoader.callback.onCacheRefreshed()
                        }
                    })
                }
            }
        })
    }

    interface FeedCallback {
        fun onLoadStarted()
        fun onFeedResult(result: FeedResult)
        fun onNetworkFailure()
        fun onCacheRefreshed()
    }
}

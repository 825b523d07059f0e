/*
 * Sets the CacheStore and JobManagerSingleton fields of a HashtagFeedFragmentActivity, one static
 * method per field, and @JvmStatic lets Java call them.
 */
package me.welretor.ui.activityfeed

import me.welretor.cache.CacheStore
import me.welretor.jobs.JobManagerSingleton

/**
 * Sets the injected dependencies of a HashtagFeedFragmentActivity.
 */
object HashtagFeedFragmentInjector {
    @JvmStatic
    fun injectCacheManager(instance: HashtagFeedFragmentActivity, cacheManager: CacheStore) {
        instance.cacheManager = cacheManager
    }

    @JvmStatic
    fun injectDataStore(instance: HashtagFeedFragmentActivity, dataStore: JobManagerSingleton) {
        instance.dataStore = dataStore
    }
}

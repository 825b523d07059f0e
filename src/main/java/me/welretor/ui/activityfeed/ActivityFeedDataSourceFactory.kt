/*
 * Gives Paging a new ActivityFeedDataSource on each request, sharing one resolver, status LiveData
 * and feed type, and keeps the latest so that invalidating it makes Paging request a replacement.
 */
package me.welretor.ui.activityfeed

import android.content.ContentResolver
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import me.welretor.model.activityfeed.Activity2
import me.welretor.util.Logger

class ActivityFeedDataSourceFactory(
    private val contentResolver: ContentResolver,
    private val loadStatus: MutableLiveData<FeedLoadState>,
    private val feedTypeInfo: FeedTypeInfo
) : DataSource.Factory<Int, Activity2>() {

    override fun create(): DataSource<Int, Activity2> {
        dataSource = ActivityFeedDataSource(contentResolver, loadStatus, feedTypeInfo)
        return dataSource
    }

    fun invalidateDataSource() {
        // Before the first create there is nothing to invalidate, so only an error is logged.
        if (::dataSource.isInitialized) {
            dataSource.invalidate()
            Logger.d(TAG, "invalidated data source")
        } else {
            Logger.e(TAG, "data source not initialized")
        }
    }

    private lateinit var dataSource: ActivityFeedDataSource

    companion object {
        private const val TAG = "ActivityFeedDataSourceFactory"
    }
}

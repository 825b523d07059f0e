/*
 * Callbacks for each kind of card event; every one except the empty-card callback also receives
 * the Activity2 the card shows, so handlers can act on that item.
 */
package me.welretor.ui.activityfeed.holders

import android.view.View
import me.welretor.model.activityfeed.Activity2

interface FeedCardListener {
    fun onUserPostCardEvent(view: View, event: FeedCardEvent.UserPostCardEvent, feedItem: Activity2)
    fun onPollCardEvent(view: View, event: FeedCardEvent.PollCardEvent, feedItem: Activity2)
    fun onEmptyCardEvent(view: View, event: FeedCardEvent.EmptyCardEvent)
    fun onRatingCardEvent(view: View, event: FeedCardEvent.RatingCardEvent, feedItem: Activity2)
    fun onRetryEvent(view: View, event: FeedCardEvent.RetryEvent, feedItem: Activity2)
}

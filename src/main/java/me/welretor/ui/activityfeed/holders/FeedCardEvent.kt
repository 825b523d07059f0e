/*
 * Closed set of card interactions passed to the adapter's click callback; each data subclass wraps
 * its own event type, and RetryEvent carries none.
 */
package me.welretor.ui.activityfeed.holders

sealed class FeedCardEvent {
    data class UserPostCardEvent(val type: FeedEvent) : FeedCardEvent()
    data class PollCardEvent(val type: PollEvent) : FeedCardEvent()
    data class RatingCardEvent(val type: FeedAction) : FeedCardEvent()
    data class EmptyCardEvent(val type: UserAction) : FeedCardEvent()
    object RetryEvent: FeedCardEvent()
}

/*
 * Mutable rating card state; ratingSubmitted is volatile so its writes are visible across threads.
 */
package me.welretor.ui.activityfeed

class RatingItem(
    itemId: String,
    var ratingProgress: Int = 0,
    @Volatile var ratingSubmitted: Boolean = false,
    var allowEdit: Boolean = false
) : FeedItem(itemId)

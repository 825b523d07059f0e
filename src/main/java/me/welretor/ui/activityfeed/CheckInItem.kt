/*
 * Check-in feed entry carrying a mutable expanded flag, initially collapsed.
 */
package me.welretor.ui.activityfeed

class CheckInItem(
    itemId: String,
    var expanded: Boolean = false
) : FeedItem(itemId)

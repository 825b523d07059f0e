/*
 * Pairs a FeedResultType with the first new item, when one exists.
 */
package me.welretor.ui.activityfeed

data class FeedResult(val type: FeedResultType, val firstNewItem: FirstNewItem? = null)

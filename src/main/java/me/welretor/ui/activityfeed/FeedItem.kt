/*
 * Closed base for feed entries, each identified by an item id.
 */
package me.welretor.ui.activityfeed

sealed class FeedItem(private val itemId: String)

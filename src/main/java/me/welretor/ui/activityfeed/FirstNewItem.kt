/*
 * Value wrapper holding the id of a feed item.
 */
package me.welretor.ui.activityfeed

data class FirstNewItem(val id: String)

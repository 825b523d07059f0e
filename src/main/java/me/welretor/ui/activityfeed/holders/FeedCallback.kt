/*
 * A single no-argument callback, so listeners receive no action or item details.
 */
package me.welretor.ui.activityfeed.holders

interface FeedCallback {
  fun onAction()
}

/*
 * Helpers for an activity feed. formatTimeAgo turns the time since a date into a short label and a
 * pluralized spoken description. createFeedItemIntent picks the screen to open for a feed entry
 * from its target's data type.
 */
package me.welretor.ui.util

import android.content.Context
import android.content.Intent
import java.util.Calendar
import java.util.Date
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.activityfeed.Activity2
import me.welretor.ui.phone.ItemDetailsFragmentActivity
import me.welretor.ui.phone.ProfileDisplayFragmentActivity

object FeedUtils {
  /**
   * Returns (short label, verbose description) and shows only the largest nonzero unit, so 90061
   * seconds (1 day, 1 hour, 1 minute, 1 second) gives 1 with the day letter.
   */
  @JvmStatic
  fun formatTimeAgo(context: Context, beginDate: Date): Pair<String, String> {
    var sTimeAgo: String
    var verboseTimeAgo: String
    val calendar = Calendar.getInstance()
    val currentDate = calendar.time
    val timeDifferentInMillis = currentDate.time - beginDate.time
    var seconds = timeDifferentInMillis / 1000
    var minutes = seconds / 60
    var hour = minutes / 60
    var day: Long
    // A zero or negative difference, such as a beginDate in the future, goes to the else branch
    // and reports zero seconds.
    if (seconds > 0) {
      if (seconds >= 60) {
        seconds %= 60
      }
      if (minutes >= 60) {
        minutes %= 60
      }
      // day must be taken from the total hours before hour is reduced modulo 24, or it would
      // always be zero.
      day = hour / 24
      if (hour >= 24) {
        hour %= 24
      }
      if (day > 0) {
        sTimeAgo = day.toString() + context.getString(R.string.day_letter)
        verboseTimeAgo = context.resources.getQuantityString(
            R.plurals.content_desc_post_timestamp_days,
            day.toInt(),
            day
        )
      } else {
        if (hour > 0) {
          sTimeAgo = hour.toString() + context.getString(R.string.hours_letter)
          verboseTimeAgo = context.resources.getQuantityString(
              R.plurals.content_desc_post_timestamp_hours,
              hour.toInt(),
              hour
          )
        } else {
          if (minutes > 0) {
            sTimeAgo = minutes.toString() + context.getString(R.string.minutes_letter)
            verboseTimeAgo = context.resources.getQuantityString(
                R.plurals.content_desc_post_timestamp_minutes,
                minutes.toInt(),
                minutes
            )
          } else {
            sTimeAgo = seconds.toString() + context.getString(R.string.seconds_letter)
            verboseTimeAgo = context.resources.getQuantityString(
                R.plurals.content_desc_post_timestamp_seconds,
                seconds.toInt(),
                seconds
            )
          }
        }
      }
    } else {
      sTimeAgo = "0" + context.getString(R.string.seconds_letter)
      verboseTimeAgo = context.resources.getQuantityString(
          R.plurals.content_desc_post_timestamp_seconds,
          0,
          0
      )
    }
    return Pair(sTimeAgo, verboseTimeAgo)
  }

  /**
   * A target dataType equal to item, in any case, opens item details in a new task. Every other
   * type opens the profile screen. Both are keyed by the target id and activityId.
   */
  @JvmStatic
  fun createFeedItemIntent(context: Context, feedItem: Activity2): Intent {
    if (feedItem.target.dataType.equals("item", ignoreCase = true)) {
      val intent = ItemDetailsFragmentActivity.newIntent(
          feedItem.target.id, context,
          feedItem.activityId
      )
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      return intent
    }

    return ProfileDisplayFragmentActivity.newIntent(
        feedItem.target.id, context,
        feedItem.activityId
    )
  }
}

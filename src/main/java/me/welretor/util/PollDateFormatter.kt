/*
 * Formats the gap from one date to an end date as short labels built from unit-letter resources.
 * Both functions split the difference into whole days plus hour, minute and second remainders.
 * Each picks one format from the largest nonzero unit and shows zero seconds for a negative gap.
 * formatTimeDifferenceTo also builds a longer text with plural unit names and switches to a short
 * date beyond five days.
 */
package me.welretor.util

import android.content.Context
import java.text.DateFormat
import java.util.Date
import me.welretor.kcwmh.walmartevents.R

fun Date.formatDurationTimeTo(context: Context, endDate: Date): Pair<String, Boolean> {
    val diffInMillis = endDate.time - time
    val seconds = diffInMillis / 1000 % 60
    val minutes = diffInMillis / 60000 % 60
    val hours = diffInMillis / 3600000 % 24
    // Integer division truncates: 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, and
    // 999 ms gives 0 seconds.
    val days = diffInMillis / 86400000
    return when {
        diffInMillis < 0 -> "0${context.getString(R.string.poll_card_date_seconds_letter)}"
        days > 0 -> "$days${context.getString(R.string.poll_card_date_day_letter)}"
        // Zero lower units are dropped: 3,605,000 ms shows hours only, while 3,725,000 ms shows 1
        // hour and 2 minutes; once days is nonzero, only days are shown.
        hours > 0 && minutes > 0 -> "$hours${context.getString(R.string.poll_card_date_hours_letter)} $minutes${context.getString(R.string.poll_card_date_minutes_letter)}"
        hours > 0 -> "$hours${context.getString(R.string.poll_card_date_hours_letter)}"
        minutes > 0 && seconds > 0 -> "$minutes${context.getString(R.string.poll_card_date_minutes_letter)} $seconds${context.getString(
            R.string.poll_card_date_seconds_letter
        )}"
        minutes > 0 -> "$minutes${context.getString(R.string.poll_card_date_minutes_letter)}"
        else -> "$seconds${context.getString(R.string.poll_card_date_seconds_letter)}"
    } to (days > 5)
}

fun Date.formatTimeDifferenceTo(context: Context, endDate: Date): TimeDiff {
    val diffInMillis = endDate.time - time
    val seconds = diffInMillis / 1000 % 60
    val minutes = diffInMillis / 60000 % 60
    val hours = diffInMillis / 3600000 % 24
    val days = diffInMillis / 86400000
    // Each branch yields an abbreviated and a full text; the full text passes the count to
    // getQuantityString so the unit word follows plural rules. Unlike formatDurationTimeTo, the
    // hour branch keeps minutes even when zero and the minute branch keeps seconds, so 3,605,000
    // ms gives 1 hour and 0 minutes.
    val (abbreviatedDiff, fullDiff) = when {
        diffInMillis < 0 -> {
            "0${context.getString(R.string.poll_card_date_seconds_letter)}" to "0 ${context.resources.getQuantityString(
                R.plurals.content_desc_poll_card_seconds,
                0
            )}"
        }
        // Six or more whole days show the end date in the locale's short date format for both
        // texts.
        days > 5 -> {
            DateFormat.getDateInstance(DateFormat.SHORT).format(endDate).let { it to it }
        }
        days in (1L..5L) -> {
            "$days${context.getString(R.string.poll_card_date_day_letter)}" to "$days ${context.resources.getQuantityString(
                R.plurals.content_desc_poll_card_days,
                days.toInt()
            )}"
        }
        // Less than a day and at least an hour
        hours > 0 -> {
            "$hours${context.getString(R.string.poll_card_date_hours_letter)} $minutes${context.getString(R.string.poll_card_date_minutes_letter)}" to
                    "$hours ${context.resources.getQuantityString(R.plurals.content_desc_poll_card_hours, hours.toInt())} $minutes ${context.resources.getQuantityString(
                            R.plurals.content_desc_poll_card_minutes, minutes.toInt()
                    )}"
        }
        // Less than an hour and at least a minute
        minutes > 0 -> {
            "$minutes${context.getString(R.string.poll_card_date_minutes_letter)} $seconds${context.getString(R.string.poll_card_date_seconds_letter)}" to
                    "$minutes ${context.resources.getQuantityString(R.plurals.content_desc_poll_card_minutes, minutes.toInt())} $seconds ${context.resources.getQuantityString(
                            R.plurals.content_desc_poll_card_seconds, seconds.toInt()
                    )}"
        }
        else -> {
            // Less than a minute
            "$seconds${context.getString(R.string.poll_card_date_seconds_letter)}" to "$seconds ${context.resources.getQuantityString(
                R.plurals.content_desc_poll_card_seconds,
                seconds.toInt()
            )}"
        }
    }

    return TimeDiff(abbreviatedDiff, fullDiff, days > 5)
}

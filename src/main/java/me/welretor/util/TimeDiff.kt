package me.welretor.util

/**
 * Holds a formatted time difference
 */
data class TimeDiff(
    val formattedStr: String,
    val contentDesc: String,

    /**
     * Whether the time difference is more than five days
     */
    val moreThanFiveDays: Boolean
)

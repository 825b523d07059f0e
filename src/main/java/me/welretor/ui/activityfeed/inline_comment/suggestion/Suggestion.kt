/*
 * Base type for inline-comment suggestions, where each subclass supplies a string key that
 * identifies it.
 */
package me.welretor.ui.activityfeed.inline_comment.suggestion

abstract class Suggestion {
    abstract fun getKey(): String
}

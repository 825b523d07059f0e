/*
 * Wraps a single hashtag candidate whose key is the hashtag text itself.
 */
package me.welretor.ui.activityfeed.inline_comment.suggestion

data class HashTagSuggestion(

    val hashTag: String

) : Suggestion() {
    override fun getKey(): String = hashTag
}

/*
 * Holds one user-mention candidate for inline comments, keyed by the user's ID.
 */
package me.welretor.ui.activityfeed.inline_comment.suggestion

data class AtMentionSuggestion(

    val userId: String,

    val fullName: String,

    val company: String,

    val initials: String,

    val imageUrl: String

) : Suggestion() {
    override fun getKey(): String = userId
}

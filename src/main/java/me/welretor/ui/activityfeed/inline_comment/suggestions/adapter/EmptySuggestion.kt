/*
 * Placeholder that SuggestionAdapter shows as its only row when no suggestions exist.
 */
package me.welretor.ui.activityfeed.inline_comment.suggestions.adapter

import me.welretor.ui.activityfeed.inline_comment.suggestion.Suggestion

class EmptySuggestion : Suggestion() {
    override fun getKey(): String = ""
}

/*
 * Supplies the hashtag row layout and view holder to SuggestionAdapter, plus a hint for the
 * no-results row when no hashtag matches. Each holder caches its text view and, on bind, formats
 * the suggestion's tag through a string resource.
 */
package me.welretor.ui.activityfeed.inline_comment.suggestions.adapter

import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.activityfeed.inline_comment.suggestion.HashTagSuggestion

class HashtagAdapter : SuggestionAdapter() {

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return createHashtagViewHolder(view)
    }

    fun createHashtagViewHolder(view: View): HashtagViewHolder {
        return HashtagViewHolder(view)
    }

    @StringRes
    override fun getEmptyMessageRes(): Int? {
        // Shown as the secondary message of the no-results row when the suggestion list is empty.
        return R.string.Press_the_space_bar_to_create_the_hashtag
    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.inline_comment_hashtag_suggestion_item
    }

    class HashtagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Bindable<HashTagSuggestion> {
        private val hashTagView = itemView.findViewById<TextView>(R.id.hashTag)

        override fun bind(item: HashTagSuggestion) {
            bindSuggestion(item)
        }
        fun bindSuggestion(suggestion: HashTagSuggestion) {
            // The tag is passed as the format argument of hash_tag_x, so the resource decides any
            // text around it.
            hashTagView.text = itemView.context.getString(R.string.hash_tag_x, suggestion.hashTag)
        }
    }
}

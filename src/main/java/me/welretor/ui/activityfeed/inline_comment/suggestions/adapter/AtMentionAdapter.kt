/*
 * Supplies the @-mention row layout and view holder to SuggestionAdapter, which inflates rows,
 * wires clicks and calls bind for each suggestion. The holder finds its views once when it is
 * created. On each bind it fills the name, an optional company line and the initials, then passes
 * the avatar, the initials view and the corner radius to loadProfileImage. Because it gives no
 * empty-state message, the no-results row hides its secondary text.
 */
package me.welretor.ui.activityfeed.inline_comment.suggestions.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import me.welretor.kcwmh.walmartevents.R
import me.welretor.util.PicassoProvider
import me.welretor.util.loadProfileImage
import me.welretor.ui.activityfeed.inline_comment.suggestion.AtMentionSuggestion

class AtMentionAdapter : SuggestionAdapter() {

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return createAtMentionViewHolder(view)
    }

    fun createAtMentionViewHolder(view: View): AtMentionViewHolder {
        return AtMentionViewHolder(view)
    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.inline_comment_at_mention_suggestion_item
    }

    @StringRes
    override fun getEmptyMessageRes(): Int? {
        return null
    }

    class AtMentionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Bindable<AtMentionSuggestion> {
        private val initials = itemView.findViewById<TextView>(R.id.userInitials)
        private val avatar = itemView.findViewById<ImageView>(R.id.userFace)
        private val title = itemView.findViewById<TextView>(R.id.title)
        private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)
        private val context = itemView.context
        private val cornerRadius = context.resources.getDimension(R.dimen.user_post_card_profile_image_corner_radius)

        override fun bind(item: AtMentionSuggestion) {
            bindSuggestion(item)
        }
        fun bindSuggestion(suggestion: AtMentionSuggestion) {
            title.text = suggestion.fullName
            // A blank company (empty or whitespace only) collapses the subtitle. The else branch
            // must set VISIBLE again because a recycled holder may still be GONE from an earlier
            // item.
            if (suggestion.company.isBlank()) {
                subtitle.visibility = View.GONE
            } else {
                subtitle.text = suggestion.company
                subtitle.visibility = View.VISIBLE
            }
            initials.text = suggestion.initials

            val picasso = PicassoProvider.getPicasso(context)
            picasso.loadProfileImage(suggestion.imageUrl, avatar, initials, cornerRadius)
        }
    }
}

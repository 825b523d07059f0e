/*
 * Shows up to the three newest comments of a post as children of a LinearLayout, taking each child
 * from a ViewRecycler pool keyed by whether the comment is the current user's or someone else's.
 * Every child carries a CommentViewHolder in its tag, which both the pool and the binding code
 * read. setComments first calls showRecentComments to match the child count and view types to the
 * comments, then fills the last of those children with text, images and click handlers. onAction
 * returns every child to the pool, and viewRecycler must be assigned before either call.
 */
package me.welretor.views

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.max
import kotlin.math.min
import me.welretor.AppPreferences
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.CheckinComment
import me.welretor.ui.activityfeed.holders.FeedCallback
import me.welretor.ui.activityfeed.holders.FeedEvent
import me.welretor.ui.util.UiUtils
import me.welretor.util.ActivityTextSpanner
import me.welretor.util.PicassoProvider
import me.welretor.util.loadProfileImage
import me.welretor.util.removeLast

/**
 * Shows the most recent comments of a user post, reusing comment views by their view type.
 */
class UserPostCardCommentSection @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs), FeedCallback {

    /**
     * Receives clicks on a comment's bubble, text, profile picture or name, each wrapped in a
     * FeedEvent that carries that comment.
     */
    interface OnCommentClickListener {
        fun onCommentClick(view: View, feedEvent: FeedEvent)
    }

    companion object {
        /**
         * Child count at which the many-comments branch of showRecentComments drops its oldest
         * hidden child, so at most four children remain.
         */
        private const val NUM_DEFAULT_VIEWS = 5
        private const val NUM_DEFAULT_VISIBLE_VIEWS = 3
        private const val VIEW_TYPE_OTHER_COMMENT = 1
        private const val VIEW_TYPE_SELF_COMMENT = 2
        private const val VIEW_GAP = 12
    }

    // Keeps detached comment views by view type for reuse
    class ViewRecycler {
        /**
         * Each list holds detached views whose tag is a CommentViewHolder; a view only goes to the
         * list its holder's viewType names.
         */
        private val selfViews = ArrayList<View>()
        private val otherViews = ArrayList<View>()

        /**
         * Reuses a pooled view of the requested type when one exists and inflates a new one
         * otherwise; any type other than the two comment types throws.
         */
        fun obtainView(viewType: Int, parent: ViewGroup): View {
            return when (viewType) {
                VIEW_TYPE_SELF_COMMENT -> obtainSelfCommentView(parent)
                VIEW_TYPE_OTHER_COMMENT -> obtainOtherCommentView(parent)
                else -> throw IllegalStateException("invalid view type: $viewType")
            }
        }

        private fun obtainSelfCommentView(parent: ViewGroup) =
            if (selfViews.isEmpty()) {
                inflateSelfCommentView(parent.context, parent)
            } else {
                reuseView(selfViews)
            }

        private fun obtainOtherCommentView(parent: ViewGroup) =
            if (otherViews.isEmpty()) {
                inflateOtherCommentView(parent.context, parent)
            } else {
                reuseView(otherViews)
            }

        private fun reuseView(views: MutableList<View>): View {
            val view = views.removeLast()
            // A pooled view may have been set GONE as the hidden first child of the section, so it
            // is shown again before reuse.
            view.visibility = View.VISIBLE
            return view
        }

        /**
         * Expects a view already removed from its parent; a tag that is not a CommentViewHolder
         * makes the cast throw.
         */
        fun recycleView(view: View) {
            val vh = view.tag as CommentViewHolder
            vh.commentText.requestLayout()
            when (vh.viewType) {
                VIEW_TYPE_OTHER_COMMENT -> otherViews.add(view)
                VIEW_TYPE_SELF_COMMENT -> selfViews.add(view)
            }
        }

        private fun inflateSelfCommentView(ctx: Context, parent: ViewGroup): View {
            // Not attached to parent, so the caller can add it at the index it needs.
            val view = LayoutInflater.from(ctx)
                .inflate(R.layout.user_post_card_comment_item_self, parent, false)
            view.tag = CommentViewHolder(view, VIEW_TYPE_SELF_COMMENT)
            return view
        }

        private fun inflateOtherCommentView(ctx: Context, parent: ViewGroup): View {
            val view = LayoutInflater.from(ctx)
                .inflate(R.layout.user_post_card_comment_item_other, parent, false)
            view.tag = CommentViewHolder(view, VIEW_TYPE_OTHER_COMMENT)
            return view
        }
    }

    var onCommentClickListener: OnCommentClickListener? = null

    // Cache of comment views
    lateinit var viewRecycler: ViewRecycler

    // Corner radius used when loading profile images
    private val profileImageCornerRadius =
        context.resources.getDimension(R.dimen.user_post_card_comment_section_profile_image_corner_radius)

    private class CommentViewHolder(itemView: View, val viewType: Int) {
        val userFace: ImageView = itemView.findViewById(R.id.userFace)
        val fullName: TextView = itemView.findViewById(R.id.fullName)
        val commentText: TextView = itemView.findViewById(R.id.comment)
        val commentContainer: ViewGroup = itemView.findViewById(R.id.commentContainer)
        val userInitials: TextView = itemView.findViewById(R.id.userInitials)
        val profilePicContainer: ViewGroup = itemView.findViewById(R.id.profilePicContainer)
    }

    /**
     * A comment without a user makes the author id null, so it is compared against null.
     */
    private fun isOwnComment(comment: CheckinComment) =
        AppPreferences.getUserId(context) == comment.getUser()?.userId

    /**
     * Keeps the last three comments and reshapes the children for them. With fewer than three
     * children or at most three comments, the leading children are rebound and the count grown or
     * trimmed to match. Otherwise, for example three children and four comments: one view is
     * appended for the newest, children 1 and 2 rebind to latest[0] and latest[1], and child 0 is
     * hidden.
     */
    private fun showRecentComments(comments: List<CheckinComment>): List<CheckinComment> {
        val latest = comments.subList(max(0, comments.size - NUM_DEFAULT_VISIBLE_VIEWS), comments.size)
        if (childCount < NUM_DEFAULT_VISIBLE_VIEWS || comments.size <= NUM_DEFAULT_VISIBLE_VIEWS) {
            val recycledViews = min(childCount, latest.size)
            for (i in 0 until recycledViews) {
                bindCommentAt(i, latest[i])
            }
            if (childCount < latest.size) {
                for (i in childCount until latest.size) {
                    addView(viewRecycler.obtainView(getCommentViewType(latest[i]), this))
                }
            } else {
                while (childCount > latest.size) {
                    removeCommentAt(childCount - 1)
                }
            }
        } else {
            addView(viewRecycler.obtainView(getCommentViewType(latest.last()), this))
            // Computed after the append, so it points at the first of the three visible slots.
            val firstRecycled = childCount - NUM_DEFAULT_VISIBLE_VIEWS
            bindCommentAt(firstRecycled, latest[0])
            bindCommentAt(firstRecycled + 1, latest[1])
            // A fifth child only appears when four were already present; dropping index 0 pools
            // the oldest hidden view and leaves four.
            if (childCount == NUM_DEFAULT_VIEWS)  {
                removeCommentAt(0)
            }
            // The first child stays attached but takes no space, so with four children only the
            // last three show.
            getChildAt(0).visibility = View.GONE
        }
        // fixMargins reads child 0 unconditionally, so it needs at least one child.
        if (childCount > 0) {
            fixMargins()
        }
        return latest
    }

    private fun fixMargins() {
        // only the views after the first one get a top margin
        val params = getChildAt(0).layoutParams as LayoutParams
        params.topMargin = 0
        getChildAt(0).layoutParams = params
        // With a density of 2.0, the 12 dp gap becomes 24 px for every child after the first, even
        // when child 0 is GONE.
        for (i in 1 until childCount) {
            val viewParams = getChildAt(i).layoutParams as LayoutParams
            viewParams.topMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                VIEW_GAP.toFloat(), resources.displayMetrics
            ).toInt()
            getChildAt(i).layoutParams = viewParams
        }
    }

    /**
     * Removing from the front until none remain sends each child back to the pool by its own type.
     */
    override fun onAction() { // Everything gets recycled
        while (childCount > 0) {
            removeCommentAt(0)
        }
    }

    /**
     * A child of the other view type is pooled and replaced at the same index, keeping the child
     * count; a matching child is just made visible in case it was hidden.
     */
    private fun bindCommentAt(index: Int, comment: CheckinComment) {
        val oldType = getViewType(getChildAt(index))
        val newType = getCommentViewType(comment)
        if (oldType != newType) {
            removeCommentAt(index)
            addView(viewRecycler.obtainView(newType, this), index)
        } else {
            getChildAt(index).visibility = View.VISIBLE
        }
    }

    /**
     * Detaches first, because a view that still has a parent cannot be added to a layout again.
     */
    private fun removeCommentAt(index: Int) {
        val view = getChildAt(index)
        removeView(view)
        viewRecycler.recycleView(view)
    }

    // used when view comes from view pool, which does not guarantee view type
    private fun getViewType(view: View) = (view.tag as CommentViewHolder).viewType

    // distinguishes between comments the user has entered versus comments from others
    private fun getCommentViewType(comment: CheckinComment) =
        if (isOwnComment(comment)) VIEW_TYPE_SELF_COMMENT else VIEW_TYPE_OTHER_COMMENT

    fun setComments(comments: List<CheckinComment>) {
        val latest = showRecentComments(comments)
        // Offset of the first visible child: with four children, idx is 1, so latest[0] goes to
        // child 1 and hidden child 0 is skipped.
        val idx = max(childCount - NUM_DEFAULT_VISIBLE_VIEWS, 0)
        val actionColor = UiUtils.getActionBarColor(context)

        // set comment view content
        for (position in latest.indices) {
            val comment = latest[position]
            val viewHolder: CommentViewHolder = getChildAt(position + idx).tag as CommentViewHolder
            val userImage = viewHolder.userFace
            val fullName = viewHolder.fullName
            val commentText = viewHolder.commentText
            val commentContainer = viewHolder.commentContainer
            val userInitialsText = viewHolder.userInitials
            val profilePicContainer = viewHolder.profilePicContainer
            commentText.setLinkTextColor(actionColor)
            // Listeners are replaced on every bind so each lambda captures the comment now shown,
            // not one from an earlier use of the reused view.
            commentContainer.setOnClickListener { v: View ->
                onCommentClickListener?.onCommentClick(v, FeedEvent.CommentClickEvent(comment))
            }
            commentText.setOnClickListener { v: View ->
                onCommentClickListener?.onCommentClick(v, FeedEvent.CommentClickEvent(comment))
            }
            fullName.text = comment.getUser().fullName
            commentContainer.contentDescription =
                context.getString(R.string.content_desc_comment_by_user, comment.user.fullName)
            profilePicContainer.setOnClickListener { v: View ->
                onCommentClickListener?.onCommentClick(v ,FeedEvent.CommentProfileImageEvent(comment))
            }
            fullName.setOnClickListener { v: View ->
                onCommentClickListener?.onCommentClick(v, FeedEvent.CommentUserNameClickEvent(comment))
            }

            // Mention spans are applied into this builder in place, once per metadata tag; with
            // null tags the formatted comment is shown unchanged.
            val spannableComment: SpannableStringBuilder = comment.formattedComments
            comment.metadataTags?.forEach {
                ActivityTextSpanner(it)
                    .applyMentionSpansInPlace(context, spannableComment, actionColor)
            }

            commentText.text = spannableComment
            userInitialsText.text = comment.getUser().avatarUrl
            PicassoProvider.getPicasso(context).loadProfileImage(
                comment.getUser().imageUrl,
                userImage,
                userInitialsText,
                profileImageCornerRadius
            )
        }
    }
}

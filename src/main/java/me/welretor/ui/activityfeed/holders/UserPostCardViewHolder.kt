/*
 * Binds one feed activity into a post card: a header with profile image, name, optional target
 * name and relative time, a mention-styled body, the first image, like and comment counts, and a
 * comment section. The init block finds the views, applies the accent color, and sends every tap
 * through the single onCardItemClickListener lambda as a FeedCardEvent.UserPostCardEvent wrapping
 * a FeedEvent. bind runs once per item: it sends an impression metric, fills the views, and reads
 * the like state from CacheManager so the count and button match the current user. A
 * comment-section transition starts when the CheckInItem is marked expanded and is ended at the
 * next bind through the isTransitioning flag.
 */
package me.welretor.ui.activityfeed.holders

import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager

import me.welretor.AppPreferences
import me.welretor.analytics.MetricBuilder
import me.welretor.cache.CacheManager
import me.welretor.image.ImageUtils
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.activityfeed.Activity2
import me.welretor.ui.activityfeed.CheckInItem
import me.welretor.ui.util.FeedUtils
import me.welretor.ui.util.UiUtils
import me.welretor.util.ActivityTextSpanner
import me.welretor.util.PicassoProvider
import me.welretor.util.applyCardTheme
import me.welretor.util.loadProfileImage
import me.welretor.views.UserPostCardCommentSection

/**
 * Views are looked up once here and refilled on each bind, so every visibility, text and content
 * description that bind sets must be set on both branches to clear what the previous item left.
 */
class UserPostCardViewHolder(
        itemView: View,
        commentSectionViewRecycler: UserPostCardCommentSection.ViewRecycler,
        private val onCardItemClickListener: (View, FeedCardEvent) -> Unit
) : RecyclerView.ViewHolder(itemView), FeedCallback {

    private val context = itemView.context
    /**
     * One color tints the target name, link text, the like button stroke and the mention spans in
     * bind.
     */
    private val accentColor = UiUtils.getActionBarColor(context)

    private val userFaceView: ImageView = itemView.findViewById(R.id.userFace)
    private val userInitialsView: TextView = itemView.findViewById(R.id.userInitials)
    private val profileNameView: TextView = itemView.findViewById(R.id.profileName)
    private val profileAtView: TextView = itemView.findViewById(R.id.profileAt)
    private val timestampView: TextView = itemView.findViewById(R.id.timestamp)
    private val statusView: TextView = itemView.findViewById(R.id.status)
    private val imageView: ImageView = itemView.findViewById(R.id.image)
    private val likeCountContainer: View = itemView.findViewById(R.id.likeCountContainer)
    private val likeCountView: TextView = itemView.findViewById(R.id.likeCount)
    private val likesView: TextView = itemView.findViewById(R.id.likes)
    private val commentsView: TextView = itemView.findViewById(R.id.comments)
    private val headerDivider: View = itemView.findViewById(R.id.headerDivider)
    private val commentSectionDivider: View = itemView.findViewById(R.id.commentSectionDivider)
    private val writeCommentView: TextView = itemView.findViewById(R.id.writeComment)
    private val likeButton: ImageView = itemView.findViewById(R.id.likeButton)
    private val commentSection: UserPostCardCommentSection = itemView.findViewById(R.id.commentSection)

    /**
     * Passed to loadProfileImage for rounding the profile image.
     */
    private val cornerRadius = context.resources.getDimension(R.dimen.user_post_card_profile_image_corner_radius)

    /**
     * True from the moment animateCommentsIfNeeded begins a transition until the listener sees its
     * end or endTransition cancels it; it lets endTransition skip the call when nothing is
     * running.
     */
    private var isTransitioning = false
    private val transitionListener = object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            isTransitioning = false
        }
    }

    // distance from the bottom of the card to the middle of the gap above the write-comment field
    val commentAnchorOffset get() =
        itemView.height - if (commentSection.visibility == View.VISIBLE)
                (commentSection.bottom + writeCommentView.top) / 2
              else
                (commentsView.bottom + writeCommentView.top) / 2

    init {
        itemView.applyCardTheme()

        // set theme colors
        profileAtView.setTextColor(accentColor)
        statusView.setLinkTextColor(accentColor)

        // The like button background must be a DrawableContainer whose first child is a
        // GradientDrawable, or these casts throw when the holder is built.
        val likeButtonDrawableState = likeButton.background.constantState as DrawableContainer.DrawableContainerState
        (likeButtonDrawableState.getChild(0) as GradientDrawable)
                .setStroke(context.resources.getDimensionPixelSize(R.dimen.like_button_stroke_width), accentColor)

        // set click listeners
        likeButton.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.LikeClickEvent)) }
        // The offset is read at click time, so it uses the current layout; for example height 800,
        // comment section bottom 600 and write-comment top 640 give 800 - 620 = 180.
        writeCommentView.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.WriteCommentEvent(commentAnchorOffset))) }
        statusView.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.CardBodyClickEvent)) }
        // The tag holds the image URL set in bind; a null tag sends no event.
        imageView.setOnClickListener { view -> (view.tag as String?)?.let {
            onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.ImageClickEvent(it)))
        } }
        itemView.findViewById<View>(R.id.profileImageContainer).setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.SourceUserClickEvent)) }
        profileNameView.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.SourceProfileClickEvent)) }
        profileAtView.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.FeedItemClickEvent)) }
        timestampView.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.CommentCountClickEvent)) }
        likesView.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.LikesClickEvent)) }
        // The count container and the plain likes label both send LikesClickEvent, since bind
        // keeps just one of them visible.
        likeCountContainer.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.LikesClickEvent)) }
        commentsView.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(FeedEvent.CommentsClickEvent)) }

        // Comment clicks inside the section are wrapped in the same card event type, so the
        // listener handles them like any other card tap.
        commentSection.viewRecycler = commentSectionViewRecycler
        commentSection.onCommentClickListener = object : UserPostCardCommentSection.OnCommentClickListener {
            override fun onCommentClick(v: View, type: FeedEvent) { onCardItemClickListener(itemView, FeedCardEvent.UserPostCardEvent(type)) }
        }
    }

    fun bind(item : Activity2, state: CheckInItem) {
        // The impression is sent on every bind, including rebinds of the same item.
        trackImpression(item)

        // set header
        userInitialsView.text = item.source.avatarUrl

        PicassoProvider.getPicasso(context).loadProfileImage(
                item.source.imageUrl,
                userFaceView, userInitialsView, cornerRadius)

        profileNameView.text = item.source.displayName

        // The short form is shown, the long form goes only into the content description.
        val (timeAgoShort, timeAgoLong) = FeedUtils.formatTimeAgo(context, item.created)
        // With a target, its name is shown and the timestamp uses the "with at" format; without
        // one, the name view is hidden.
        item.target?.let {
            profileAtView.text = it.name
            profileAtView.visibility = View.VISIBLE
            timestampView.text = context.resources.getString(R.string.user_post_card_timestamp_with_at, timeAgoShort)
        } ?: run {
            profileAtView.visibility = View.GONE
            timestampView.text = context.resources.getString(R.string.user_post_card_timestamp_only, timeAgoShort)
        }
        timestampView.contentDescription = context.resources.getString(R.string.user_post_card_timestamp_only, timeAgoLong)

        // set body
        item.spannedNotes?.let { spannedNotes ->
            item.metadataTags?.forEach {
                ActivityTextSpanner(it).applyMentionSpansInPlace(context, spannedNotes, accentColor)
            }
            statusView.text = spannedNotes
            statusView.visibility = View.VISIBLE
            headerDivider.visibility = View.VISIBLE
        } ?: run {
            statusView.visibility = View.GONE
            headerDivider.visibility = View.GONE
        }

        // Only the first image is shown, and only when it has a URL.
        if (item.images?.firstOrNull()?.url != null) {
            imageView.visibility = View.VISIBLE
            val img = item.images.first()
            // The screen-adjusted URL is written back into the model's image and kept as the click
            // tag.
            img.url = ImageUtils.adjustUrlForScreen(img.url, context)
            imageView.tag = img.url
            PicassoProvider.getPicasso(context)
                    .load(img.url)
                    .fit()
                    .centerInside()
                    .into(imageView)
        } else {
            imageView.visibility = View.GONE
        }

        // set footer
        val isLikedByCurrentUser = CacheManager.getInstance().isLiked(item)
        // Likes by the current user are dropped from the list count and one is added from the
        // cache instead; for example likes from A, B and the current user with the cache saying
        // liked gives 2 + 1 = 3, and with the cache saying not liked gives 2.
        val likeCount = item.getLikeCountWithUser(isLikedByCurrentUser)
        if (likeCount > 0) {
            likeCountView.text = String.format("%,d", likeCount)
            likeCountContainer.visibility = View.VISIBLE
            likeCountContainer.contentDescription = context.resources.getQuantityString(R.plurals.content_desc_likes_count, likeCount, likeCount)
            // INVISIBLE keeps the space, so the footer does not shift when the count appears or
            // disappears.
            likesView.visibility = View.INVISIBLE // Hide but keep layout
        } else {
            likesView.visibility = View.VISIBLE
            likeCountContainer.visibility = View.INVISIBLE // Hide but keep layout
        }
        likesView.contentDescription = context.resources.getQuantityString(R.plurals.content_desc_likes_count, likeCount, likeCount)
        // Cancels any transition left from a previous bind before the comment section is changed
        // again.
        endTransition()

        val commentCount = item.comments?.size ?: 0
        if (commentCount > 0) {
            commentsView.text = context.resources.getQuantityString(R.plurals.user_post_card_comments_count, commentCount, commentCount)

            // The transition must begin before setComments and the visibility changes so it
            // captures them.
            animateCommentsIfNeeded(state)
            commentSection.setComments(item.comments)
            commentSection.visibility = View.VISIBLE
            commentSectionDivider.visibility = View.VISIBLE
        } else {
            commentsView.text = context.getString(R.string.comments)

            commentSection.visibility = View.GONE
            commentSectionDivider.visibility = View.GONE
        }
        commentsView.contentDescription = context.resources.getQuantityString(R.plurals.content_desc_comments_count, commentCount, commentCount)

        if (isLikedByCurrentUser) {
            likeButton.setImageDrawable(context.getDrawable(R.drawable.like_face_enabled))
            likeButton.contentDescription = context.getString(R.string.content_desc_like_button_action_unlike)
        } else {
            likeButton.setImageDrawable(context.getDrawable(R.drawable.like_face_disabled))
            likeButton.contentDescription = context.getString(R.string.content_desc_like_button_action_like)
        }
        // Activation is tied to the liked state alongside the drawable and description above.
        likeButton.isActivated = isLikedByCurrentUser
    }

    /**
     * Runs only when the item is marked expanded and clears the mark, so a later bind of the same
     * item does not start another transition.
     */
    private fun animateCommentsIfNeeded(state: CheckInItem) {
        if (state.expanded) {
            // Zero duration, so the layout change is applied without visible animation.
            val transition = AutoTransition().setDuration(0)
            transition.addListener(transitionListener)
            isTransitioning = true
            TransitionManager.beginDelayedTransition(commentSection, transition)
            state.expanded = false
        }
    }

    private fun endTransition() {
        if (isTransitioning) {
            TransitionManager.endTransitions(commentSection)
            isTransitioning = false
        }
    }

    private fun Activity2.getLikeCountWithUser(includeCurrentUser: Boolean) =
            countOtherLikes() + if (includeCurrentUser) 1 else 0

    /**
     * Returns 0 when the item has no likes list; the user id is read from preferences on each
     * call.
     */
    private fun Activity2.countOtherLikes(): Int =
        likes?.let {
            val userId = AppPreferences.getUserId(context)
            it.count { like -> like.user.userId != userId }
        } ?: 0

    private fun trackImpression(activity: Activity2) {
        MetricBuilder.create()
            .withMetricType("impression")
            .withIdentifier("statusUpdate")
            .withProperty("ActivityId", activity.activityId)
            .send()
    }

    /**
     * Forwards the FeedCallback action to the comment section.
     */
    override fun onAction() {
        commentSection.onAction()
    }
}

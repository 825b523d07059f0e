/*
 * Shows a feed card that asks the user to rate a session and, once a rating exists, shows their
 * score and an average that includes it. init sets up the star and button listeners, which report
 * FeedCardEvent.RatingCardEvent values through onCardItemClickListener. bind picks the rated or
 * unrated layout from CacheManager and the RatingItem state, and it changes that state's allowEdit
 * flag. onRatingClicked clears the star listeners until a later bind of an unrated card with no
 * rating in progress restores them. fillRatingStars draws whole and half stars for the user's
 * score, the average and the unrated picker.
 */
package me.welretor.ui.activityfeed.holders

import android.animation.LayoutTransition
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import me.welretor.analytics.MetricBuilder
import me.welretor.cache.CacheManager
import me.welretor.config.ConfigKey
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.RatingsCard
import me.welretor.ui.activityfeed.RatingItem
import me.welretor.ui.util.UiUtils
import me.welretor.util.CloudConfigFileManager
import me.welretor.util.applyCardTheme
import me.welretor.views.RatingStarView

/**
 * Every user action is passed to onCardItemClickListener with the card's root view and a
 * RatingCardEvent, and the caller decides how to handle it.
 */
class RatingCardHolder(itemView: View, private val onCardItemClickListener: (View, FeedCardEvent)->Unit) : RecyclerView.ViewHolder(itemView) {
    private val context = itemView.context
    private val titleView = itemView.findViewById<TextView>(R.id.title)

    private val sessionNameView = itemView.findViewById<TextView>(R.id.sessionName)
    private val speakersView = itemView.findViewById<TextView>(R.id.speakers)
    /**
     * These two layouts and ratingContainer must hold only RatingStarView children, because
     * fillRatingStars casts every child to that type.
     */
    private val yourRatingLayout = itemView.findViewById<LinearLayout>(R.id.yourRating)
    private val avgRatingLayout = itemView.findViewById<LinearLayout>(R.id.avgRating)
    private val avgRatingDescView = itemView.findViewById<TextView>(R.id.avgRatingDesc)
    private val addReviewButton = itemView.findViewById<TextView>(R.id.addYourReview)
    private val discussButton = itemView.findViewById<TextView>(R.id.discussThisSession)
    private val ratingContainer = itemView.findViewById<LinearLayout>(R.id.ratingContainer)
    private val ratingGroup = itemView.findViewById<Group>(R.id.group_post_rating)

    init {
        itemView.applyCardTheme()

        // Each star child reports its 1-based position as the rating, so the third child sends 3
        // and gets the content description for 3.
        for(i in 0 until ratingContainer.childCount) {
            val rateView = ratingContainer.getChildAt(i)
            rateView.contentDescription = context.resources.getQuantityString(
                    R.plurals.content_desc_rate_session_action, i + 1, i + 1)
            rateView.setOnClickListener { onRatingClicked(i + 1) }
        }

        val themeColor = UiUtils.getActionBarColor(context)
        addReviewButton.setTextColor(themeColor)
        // The button's background must be a RippleDrawable whose event_primary_bg layer is a
        // GradientDrawable, or these casts throw. The outline is drawn 1dp wide in the action bar
        // color.
        val addReviewBackground = (addReviewButton.background as RippleDrawable).findDrawableByLayerId(R.id.event_primary_bg) as GradientDrawable
        addReviewBackground.setStroke(UiUtils.dpToPx(1, context), themeColor)
        addReviewButton.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.RatingCardEvent(FeedAction.Like)) }
        discussButton.setOnClickListener { onCardItemClickListener(itemView, FeedCardEvent.RatingCardEvent(FeedAction.Share)) }

        // These taps only count when bind has set the tag to true, which happens only in the
        // unrated layout. A null tag before the first bind also sends nothing.
        sessionNameView.setOnClickListener { v -> if(v.tag as? Boolean == true) onCardItemClickListener(itemView, FeedCardEvent.RatingCardEvent(FeedAction.Comment)) }
        speakersView.setOnClickListener { v ->  if(v.tag as? Boolean == true) onCardItemClickListener(itemView, FeedCardEvent.RatingCardEvent(FeedAction.Dismiss)) }
    }

    fun bind(rating: RatingsCard, state: RatingItem) {
        // The card counts as rated if the cache already holds this item's rating or the state says
        // a rating was just submitted.
        if(CacheManager.getInstance().hasRating(rating.itemId) || state.ratingSubmitted) {

            // allowEdit turns on a layout transition for a single bind and is then cleared on the
            // shared state, so later rebinds switch layouts without animating.
            if(state.allowEdit) {
                (itemView as ViewGroup).layoutTransition = LayoutTransition()
                state.allowEdit = false
            }
            else {
                (itemView as ViewGroup).layoutTransition = null
            }

            titleView.text = context.getString(R.string.rating_card_thank_you_for_the_feedback)
            val userRating = CacheManager.getInstance().getRating(rating.itemId)
            fillRatingStars(yourRatingLayout, userRating.rating.toDouble())

            yourRatingLayout.contentDescription = context.resources.getQuantityString(
                    R.plurals.content_desc_your_rating, userRating.rating, userRating.rating)
            // The user's score is folded into the card's average before the stars are drawn. For
            // example, 4.0 over 3 reviews plus a 5 gives 4.25, which shows as four full stars.
            val avgRating = computeRunningAverage(rating, userRating.rating.toDouble())

            fillRatingStars(avgRatingLayout, avgRating)
            // The rounded-up average picks the plural form and the exact average fills in the
            // text. The suffix and the description count reviewCount + 1 so that the user's own
            // review is included.
            avgRatingLayout.contentDescription = context.resources.getQuantityString(
                    R.plurals.content_desc_avg_rating, Math.ceil(avgRating).toInt(), avgRating) +
                    context.resources.getQuantityString(
                            R.plurals.content_desc_avg_rating_suffix, rating.reviewCount + 1, rating.reviewCount + 1)
            avgRatingDescView.text = context.getString(R.string.rating_card_avg_rating_x, rating.reviewCount + 1)

            if(!userRating.comments.isNullOrBlank()) {
                addReviewButton.text = context.getString(R.string.rating_card_update_your_review)
                addReviewButton.contentDescription = context.getString(R.string.content_desc_update_your_review_button)
            }
            else {
                addReviewButton.text = context.getString(R.string.rating_card_add_your_review)
                addReviewButton.contentDescription = context.getString(R.string.content_desc_add_your_review_button)
            }

            ratingGroup.visibility = View.VISIBLE
            ratingContainer.visibility = View.GONE

            discussButton.visibility = if(CloudConfigFileManager.isFlagEnabled(context, ConfigKey.SESSION_CHANNELS_ENABLED))
                View.VISIBLE
            else
                View.GONE

            // A false tag turns off the session name and speakers tap handlers in the rated
            // layout.
            sessionNameView.tag = false
            speakersView.tag = false
        }
        else {
            titleView.text = context.getString(R.string.rating_card_how_was_this_session)
            fillRatingStars(ratingContainer, state.ratingProgress.toDouble())
            // The star listeners stay cleared while a tapped rating is on its way (shown, not yet rated).
            for(i in 0 until ratingContainer.childCount) {
                ratingContainer.getChildAt(i).setOnClickListener(if(state.ratingProgress == 0) View.OnClickListener { onRatingClicked(i + 1) } else null)
            }

            ratingGroup.visibility = View.GONE
            discussButton.visibility = View.GONE
            ratingContainer.visibility = View.VISIBLE

            sessionNameView.tag = true
            speakersView.tag = true
        }

        sessionNameView.text = rating.itemTitle
        // The speakers line is shown only for a positive rank. rank picks the plural form and tag
        // is the formatted value.
        if(rating.rank > 0) {
            speakersView.text = context.resources.getQuantityString(
                    R.plurals.rating_card_speakers, rating.rank, rating.tag)
            speakersView.visibility = View.VISIBLE
        }
        else {
            speakersView.visibility = View.GONE
        }

        // An impression is sent on every bind. It reports the card's stored average cut to an
        // integer, not the running average shown to the user.
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("rateSessionCard")
                .withProperty("ItemId", rating.itemId)
                .withProperty("Rating", rating.averageRating.toInt())
                .withProperty("Count", rating.reviewCount)
                .send()
    }

    // Average rating once the user's score is counted in
    private fun computeRunningAverage(rating: RatingsCard, score: Double) : Double {
        // Incremental mean: avg + (score - avg) / (n + 1). With no prior reviews, n = 0 and the
        // result is the score itself.
        return rating.averageRating + (score - rating.averageRating) / (rating.reviewCount + 1.0)
    }

    /**
     * Clearing the star listeners stops repeat taps from sending more ratings before a rebind.
     * Binding an unrated card with no rating on its way restores them.
     */
    private fun onRatingClicked(rating: Int) {
        for(i in 0 until ratingContainer.childCount) {
            ratingContainer.getChildAt(i).setOnClickListener(null)
        }
        onCardItemClickListener(itemView, FeedCardEvent.RatingCardEvent(FeedAction.RateEvent(rating)))
    }

    /**
     * Stars are set left to right: first all ON, then one HALF if the fractional part is at least
     * 0.5, then OFF for the rest. For example, 3.6 across five stars gives three ON, one HALF and
     * one OFF. Values beyond the child count are ignored.
     */
    private fun fillRatingStars(layout: LinearLayout, rating: Double) {
        val rating_i = rating.toInt()
        val rating_f = rating - rating_i

        var i = 0
        while(i < rating_i && i < layout.childCount) {
            (layout.getChildAt(i) as RatingStarView).state = RatingStarView.RatingState.ON
            ++i
        }

        if(rating_f >= 0.5 && i < layout.childCount) {
            (layout.getChildAt(i) as RatingStarView).state = RatingStarView.RatingState.HALF
            ++i
        }

        while(i < layout.childCount) {
            (layout.getChildAt(i) as RatingStarView).state = RatingStarView.RatingState.OFF
            ++i
        }
    }
}

/*
 * Binds one poll into an activity-feed card inside a RecyclerView and reports user actions through
 * the constructor callback as FeedCardEvent.PollCardEvent values. bind picks a layout from the
 * poll's status at the current time. Before the poll opens and while it is open but unanswered,
 * rows are tappable choices (bindPreVoteOptions). Once the poll is answered or closed, rows become
 * percentage bars (bindResultOptions). The number of option rows and avatar slots is fixed by the
 * inflated layout, and options past that count are not shown. Vote counts combine the server's
 * responses with the locally recorded vote in PollItem.votedOption by taking the larger value.
 * bindResultOptions also clears pollItem.voteEnabled, so its entry animation runs once per setting
 * of that flag.
 */
package me.welretor.ui.activityfeed.holders

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import me.welretor.cache.CacheManager
import me.welretor.image.ImageUtils
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.ExtensionStatus
import me.welretor.model.Poll
import me.welretor.model.PollResponses
import me.welretor.model.UserProfile
import me.welretor.model.getStatus
import me.welretor.ui.activityfeed.PollItem
import me.welretor.ui.poll.PollOptionVoteProgressBar
import me.welretor.ui.util.UiUtils
import me.welretor.util.Logger
import me.welretor.util.PicassoProvider
import me.welretor.util.formatTimeDifferenceTo
import me.welretor.util.applyCardTheme
import me.welretor.util.loadProfileImage
import java.text.NumberFormat
import java.util.Date
import kotlin.math.roundToInt

/**
 * Child views are looked up once at construction. bind may run many times on a recycled card, so
 * the status branches set visibility for the views they use rather than relying on defaults.
 */
class PollCardViewHolder(
    itemView: View,
    private val onCardItemClickListener: (View, FeedCardEvent) -> Unit
) :
    RecyclerView.ViewHolder(itemView) {
    private val context: Context = itemView.context
    /**
     * Read once per holder. It fills and strokes the pre-vote option backgrounds and supplies the
     * color for the top-pick tint on results.
     */
    private val themeColor = UiUtils.getActionBarColor(context)
    private val titleText: TextView = itemView.findViewById(R.id.title)
    private val totalVotesText: TextView = itemView.findViewById(R.id.totalVotes)
    private val pollFooter: TextView = itemView.findViewById(R.id.pollFooter)
    private val voteButton: ViewGroup = itemView.findViewById(R.id.voteButton)
    private val voteText: TextView = itemView.findViewById(R.id.vote)
    private val voteProgressBar: ProgressBar = itemView.findViewById(R.id.voteProgressBar)
    private val recentUsersLayout: LinearLayout = itemView.findViewById(R.id.recentUsers)
    /**
     * One slot per child of the recentUsers layout at inflation, which caps how many avatars can
     * show. Each child must be a ViewGroup holding userInitials and userFace, or the cast or
     * lookup fails here.
     */
    private val recentUserViews = Array(recentUsersLayout.childCount) {
        RecentUserViewHolder(recentUsersLayout.getChildAt(it) as ViewGroup)
    }
    private val pollOptionsLayout: LinearLayout = itemView.findViewById(R.id.pollOptions)
    /**
     * One holder per child row of pollOptions, with the same ViewGroup requirement. The row's
     * index is passed in as position.
     */
    private val pollOptionViews = Array(pollOptionsLayout.childCount) {
        PollOptionViewHolder(it, pollOptionsLayout.getChildAt(it) as ViewGroup)
    }
    /**
     * Uses the default locale, so totals get grouping, e.g. 12345 becomes "12,345" in an English
     * locale.
     */
    private val numberFormat = NumberFormat.getInstance()
    /**
     * 7 dp converted with the screen density, e.g. 14 px at density 2.0. It is passed as the
     * avatar corner radius.
     */
    private val avatarCornerRadius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        7f,
        context.resources.displayMetrics
    )

    /**
     * Runs once per holder, not on each bind.
     */
    init {
        itemView.applyCardTheme()
    }

    /**
     * A tap on the card that no clickable child handles sends PollEmpty. Option rows and the vote
     * button set their own listeners, which take their taps.
     */
    init {
        itemView.setOnClickListener {
            onCardItemClickListener(
                it,
                FeedCardEvent.PollCardEvent(type = PollEvent.PollEmpty)
            )
        }
    }

    /**
     * currentDate is captured once so the status check and the footer countdown use the same
     * instant. layoutPollOptions runs first to decide which rows are visible; the status branch
     * then fills those rows.
     */
    fun bind(data: Poll, pollItem: PollItem) {
        val currentDate = Date()

        titleText.text = data.name

        layoutPollOptions(data)

        // The status object is the receiver, and its answered flag is read in the OnGoing and
        // Closed branches. The when has no else, so a status matching none of the three branches
        // leaves the views as the previous bind left them.
        with(data.getStatus(currentDate)) {
            when {
                // Not started: no totals or avatars. Rows are bound as tappable choices, but the
                // vote button is hidden.
                this is ExtensionStatus.NotStarted -> {
                    totalVotesText.visibility = View.GONE
                    recentUsersLayout.visibility = View.GONE
                    bindPreVoteOptions(data, pollItem)
                    // The result's moreThanFiveDays chooses between the "opens on" date text and
                    // the countdown text. Its contentDesc becomes the footer's accessibility text.
                    currentDate.formatTimeDifferenceTo(context, data.startDate)
                        .run {
                            if (moreThanFiveDays) {
                                pollFooter.text =
                                        context.getString(R.string.poll_opens_on_x, formattedStr)
                            } else {
                                pollFooter.text = context.getString(
                                    R.string.time_till_poll_opens,
                                    formattedStr
                                )
                            }
                            pollFooter.contentDescription = contentDesc
                        }
                    voteButton.visibility = View.GONE
                }
                // Open poll: the total is always shown. Avatars appear only when responses has at
                // least one recent user.
                this is ExtensionStatus.OnGoing -> {
                    totalVotesText.visibility = View.VISIBLE
                    val recentUsers = data.responses?.recentUsers
                    if (!recentUsers.isNullOrEmpty()) {
                        showRecentUsers(recentUsers)
                        recentUsersLayout.visibility = View.VISIBLE
                    } else {
                        recentUsersLayout.visibility = View.GONE
                    }
                    showTotalVotes(data, R.plurals.poll_card_total_votes, pollItem)
                    // After answering, results are shown with the check on the user's cached
                    // choice and without the top-pick highlight.
                    if (answered) {
                        bindResultOptions(pollItem, data, showAnswer = true, showTopPick = false)
                        voteButton.visibility = View.GONE
                    } else {
                        bindPreVoteOptions(data, pollItem)
                        // The vote button appears only once an option is selected (selectedIndex
                        // not -1). While submitted is true, the progress spinner replaces the
                        // label.
                        if (pollItem.selectedIndex != -1) {
                            voteButton.visibility = View.VISIBLE
                            if (pollItem.submitted) {
                                voteText.visibility = View.GONE
                                voteProgressBar.visibility = View.VISIBLE
                            } else {
                                voteText.visibility = View.VISIBLE
                                voteProgressBar.visibility = View.GONE
                            }
                        } else {
                            voteButton.visibility = View.GONE
                        }
                    }
                    currentDate.formatTimeDifferenceTo(context, data.endDate).run {
                        if (moreThanFiveDays)
                            pollFooter.text =
                                    context.getString(R.string.poll_closes_on_x, formattedStr)
                        else
                            pollFooter.text =
                                    context.getString(
                                        R.string.time_till_poll_closes,
                                        formattedStr
                                    )
                        pollFooter.contentDescription = contentDesc
                    }
                }
                // Closed: results are always shown and leading options are tinted. The check mark
                // appears only if this user answered. Clearing contentDescription lets the
                // footer's text be read as is.
                this is ExtensionStatus.Closed -> {
                    totalVotesText.visibility = View.VISIBLE
                    voteButton.visibility = View.GONE
                    showTotalVotes(
                        poll = data, pluralResourceId = R.plurals.poll_card_ended_total_votes,
                        pollItem = pollItem
                    )
                    bindResultOptions(pollItem, data, showAnswer = this.answered, showTopPick = true)
                    recentUsersLayout.visibility = View.GONE
                    pollFooter.text = context.getString(R.string.poll_has_ended)
                    pollFooter.contentDescription = null
                }
            }
        }

        // The listener is replaced on each bind so it captures this bind's data and pollItem. It
        // reads selectedIndex at tap time and ignores -1. The vote counts fall back to 0 when
        // there is no response entry or no responses.
        voteButton.setOnClickListener {
            val selectedIndex = pollItem.selectedIndex
            if (selectedIndex != -1) {
                // selectedIndex must be a valid index into data.options. Indices reported by the
                // option rows are always below the shown-row count.
                val selectedPollOption = data.options[selectedIndex]
                val selectedOptionId = selectedPollOption.id
                val vote = findResponse(data, selectedOptionId)
                onCardItemClickListener(
                    itemView, FeedCardEvent.PollCardEvent(
                        type = PollEvent.VoteEvent(
                            pollId = data.id,
                            optionId = selectedPollOption.id,
                            optionVoteCount = vote?.count ?: 0,
                            totalVotesCount = data.responses?.count ?: 0
                        )
                    )
                )
            }
        }
    }

    /**
     * Fills avatar slots from the right end. With 5 slots and 3 users, users 2, 1 and 0 go into
     * slots 4, 3 and 2, and slots 1 and 0 are hidden, so user 0 is the leftmost shown. Users past
     * the slot count are ignored.
     */
    private fun showRecentUsers(recentUsers: List<UserProfile>) {
        var viewHolderIdx = recentUserViews.size - 1
        for (idx in minOf(recentUsers.size, recentUserViews.size) - 1 downTo 0) {
            val recentUser = recentUsers[idx]
            val viewHolder = recentUserViews[viewHolderIdx--]
            // Initials are set before the image request, and their TextView is passed to
            // loadProfileImage together with the image view.
            viewHolder.initialsText.text = ImageUtils.toInitials(recentUser.displayName)
            PicassoProvider.getPicasso(context).loadProfileImage(
                recentUser.imageUrl,
                viewHolder.faceImage,
                viewHolder.initialsText,
                avatarCornerRadius
            )
            viewHolder.rootView.visibility = View.VISIBLE
        }
        while (viewHolderIdx >= 0) {
            recentUserViews[viewHolderIdx--].rootView.visibility = View.GONE
        }
    }

    /**
     * Shows the first min rows with an 8 dp bottom margin between rows and none after the last,
     * and hides the remaining rows. Layout params are reassigned only when the margin actually
     * differs, which avoids extra layout requests on rebind.
     */
    private fun layoutPollOptions(poll: Poll) {
        // Options past the available row count are only logged and are not displayed.
        if (poll.options.size > pollOptionViews.size) {
            Logger.log("poll count > poll option view holder count!!")
        }
        val margin = UiUtils.dpToPx(8, context)
        val min = poll.options.size.coerceAtMost(pollOptionViews.size)
        for (pollIdx in 0 until min) {
            val viewHolder = pollOptionViews[pollIdx]
            viewHolder.rootView.run {
                visibility = View.VISIBLE
                if (pollIdx == min - 1) {
                    val param = layoutParams as LinearLayout.LayoutParams
                    if (param.bottomMargin != 0) {
                        param.setMargins(0, 0, 0, 0)
                        layoutParams = param
                    }
                } else {
                    val param = layoutParams as LinearLayout.LayoutParams
                    if (param.bottomMargin != margin) {
                        param.setMargins(0, 0, 0, margin)
                        layoutParams = param
                    }
                }
            }
        }
        for (idx in min until pollOptionViews.size) {
            pollOptionViews[idx].rootView.visibility = View.GONE
        }
    }

    /**
     * The total is the larger of the server count and the locally recorded total, so a vote just
     * cast still counts if the server number lags. For example, server 10 and local 11 gives 11.
     * The plural form is chosen from the raw int, while the shown number is the formatted string.
     */
    private fun showTotalVotes(poll: Poll, pluralResourceId: Int, pollItem: PollItem) {
        var totalVoteCount = poll.responses?.count ?: 0
        with(pollItem.votedOption) {
            if (this != null && totalVotesCount > totalVoteCount)
                totalVoteCount = totalVotesCount
        }
        val formattedCount: String = numberFormat.format(totalVoteCount)
        totalVotesText.text = context.resources
            .getQuantityString(pluralResourceId, totalVoteCount, formattedCount)
    }

    /**
     * Makes rows tappable with a theme-tinted selectable background. A tap moves the check mark,
     * starts a card-wide transition and reports the row index. This code does not change
     * selectedIndex itself; the highlight moves only when bind runs again with an updated
     * PollItem.
     */
    private fun bindPreVoteOptions(poll: Poll, pollItem: PollItem) {
        // All three are 30 dp. The checkMarkWidth here is a margin that becomes goneEndMargin;
        // inside the click listener the name is shadowed by the check mark's measured width.
        val horizontalMargin = UiUtils.dpToPx(30, context)
        val marginEnd = UiUtils.dpToPx(30, context)
        val checkMarkWidth = UiUtils.dpToPx(30, context)
        val strokeWidth = UiUtils.dpToPx(1, context)
        val min = poll.options.size.coerceAtMost(pollOptionViews.size)

        for (pollIdx in 0 until min) {
            val pollOption = poll.options[pollIdx]
            val viewHolder = pollOptionViews[pollIdx]
            viewHolder.rootView.run {
                isClickable = true
                isFocusable = true
                isFocusableInTouchMode = false
                // A new listener is set on each bind, capturing this row's pollIdx and this bind's
                // poll.
                setOnClickListener {
                    // Place the check mark centered between the option text and the right edge before animating
                    with(viewHolder.checkMark) {
                        val checkMarkWidth = this.width
                        val checkMarkHeight = this.height
                        // Skipped while the check mark has no measured size.
                        if (checkMarkWidth > 0 && checkMarkHeight > 0) {
                            val checkMarkParam = layoutParams as ConstraintLayout.LayoutParams
                            // Example: text width 200, left margin 10, check width 24 give an
                            // offset of 234. With a row width of 400 the center is 317, under the
                            // cap of 400 - 30 = 370, so right = 317 and left = 293. With a row
                            // height of 60, top = 18 and bottom = 42.
                            val checkMarkXOffset =
                                viewHolder.optionText.width + checkMarkParam.leftMargin + checkMarkWidth
                            val parentCenter = (viewHolder.rootView.width + checkMarkXOffset) / 2
                            val checkMarkRight =
                                minOf(
                                    parentCenter,
                                    viewHolder.rootView.width - checkMarkParam.rightMargin
                                )
                            // Setting the bounds directly moves the view without a layout pass, so
                            // the transition below takes this as its start position. The next
                            // layout puts it back under its constraints.
                            setRight(checkMarkRight)
                            setLeft(checkMarkRight - checkMarkWidth)
                            top = (viewHolder.rootView.height - checkMarkHeight) / 2
                            bottom = (viewHolder.rootView.height + checkMarkHeight) / 2
                        }
                    }

                    // Must begin before the callback so that view changes made in this frame as a
                    // result of the callback are animated.
                    val transition = AutoTransition().setOrdering(TransitionSet.ORDERING_TOGETHER)
                    TransitionManager.beginDelayedTransition(itemView as ViewGroup, transition)

                    onCardItemClickListener(
                        itemView, FeedCardEvent.PollCardEvent(
                            PollEvent.PollOptionSelection(
                                pollId = poll.id,
                                selectedOptionIndex = pollIdx
                            )
                        )
                    )
                }
                // Layer 0 of the ripple must be a StateListDrawable whose child 0, the selected
                // state, is filled with themeColor and whose child 1, the unselected state, gets a
                // 1 dp themeColor stroke. Any other drawable structure fails these casts.
                val pollOptionStateListDrawable =
                    this@PollCardViewHolder.context.getDrawable(R.drawable.poll_card_option_button_pre_vote_background) as RippleDrawable
                val stateListDrawable: StateListDrawable =
                    pollOptionStateListDrawable.getDrawable(0) as StateListDrawable
                val drawableContainerState =
                    stateListDrawable.constantState as DrawableContainer.DrawableContainerState
                val selectedBackground =
                    drawableContainerState.getChild(0) as GradientDrawable
                selectedBackground.setColor(themeColor)
                val unselectedBackground = drawableContainerState.getChild(1)
                val shape = unselectedBackground as GradientDrawable
                shape.setStroke(strokeWidth, themeColor)
                background = pollOptionStateListDrawable
            }
            viewHolder.optionText.text = pollOption.name
            viewHolder.rootView.contentDescription =
                    context.getString(R.string.content_desc_poll_option_pre_vote, pollOption.name)
            // isSelected drives both the state-list background and the text color list, so the
            // selected row shows the filled style together with the visible check mark.
            if (pollItem.selectedIndex == pollIdx) {
                viewHolder.rootView.isSelected = true
                viewHolder.checkMark.visibility = View.VISIBLE
            } else {
                viewHolder.rootView.isSelected = false
                viewHolder.checkMark.visibility = View.GONE
            }
            // The bar is reset to 0 without animation so a row that showed results before
            // recycling shows none now.
            viewHolder.progressBar.run {
                visibility = View.GONE
                setPercent(0f, false)
            }
            viewHolder.percentageText.visibility = View.GONE
            // White tint so the check mark reads on the filled, selected background.
            viewHolder.checkMark.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            // Centered text with 30 dp on both sides; goneEndMargin applies when the check mark is
            // GONE, keeping the text centered either way.
            viewHolder.optionText.run {
                gravity = Gravity.CENTER
                setTextColor(
                    ContextCompat.getColorStateList(
                        this@PollCardViewHolder.context,
                        R.color.poll_card_option_button_text_color_state_list
                    )
                )
                val param = (layoutParams as ConstraintLayout.LayoutParams)
                param.marginStart = horizontalMargin
                param.goneEndMargin = checkMarkWidth
                param.horizontalBias = 0.5f
                layoutParams = param
            }
            viewHolder.checkMark.run {
                val param = (layoutParams as ConstraintLayout.LayoutParams)
                param.marginEnd = marginEnd
                layoutParams = param
            }
        }
    }

    /**
     * Works out each shown option's count, tints the leaders if asked, and shows every row as a
     * bar with a percentage of getTotalVoteCount. Rows lose their tap handling but stay focusable
     * so accessibility can read each result.
     */
    private fun bindResultOptions(
        pollItem: PollItem,
        poll: Poll,
        showAnswer: Boolean,
        showTopPick: Boolean
    ) {
        val horizontalMargin = UiUtils.dpToPx(12, context)
        val marginEnd = UiUtils.dpToPx(8, context)
        // The check mark compares option ids against this cached answer for the poll, not against
        // pollItem.selectedIndex.
        val votedOptionCache = CacheManager.getInstance()
            .getPollAnswer(poll.id)
        val min = poll.options.size.coerceAtMost(pollOptionViews.size)
        val voteCounts = Array(min) { 0 }
        for (pollIdx in 0 until min) {
            val pollOption = poll.options[pollIdx]
            val optionViewHolder = pollOptionViews[pollIdx]
            // Clears any tint from an earlier bind so only this bind's leaders end up tinted.
            optionViewHolder.progressBar.clearTint()
            val selectedPollOptionId = pollOption.id
            val vote = findResponse(poll, selectedPollOptionId)
            var optionCount = vote?.count ?: 0
            with(pollItem.votedOption) {
                if (this != null) {
                    // The local vote can raise only the count of the option it was cast for.
                    if (optionId == pollOption.id && this.optionVoteCount > optionCount)
                        optionCount = optionVoteCount
                }
            }
            voteCounts[pollIdx] = optionCount
        }
        if (showTopPick) {
            // Ties are all tinted. Counts 4, 7, 7 tint the second and third rows, and all-zero
            // counts tint every row.
            val maxValue: Int? = voteCounts.max()
            // Alpha 26 out of 255 is about 10% opacity of the theme color.
            val startColor: Int = Color.argb(
                26,
                Color.red(themeColor),
                Color.green(themeColor),
                Color.blue(themeColor)
            ) // Lower alpha
            for (pollIdx in 0 until min) {
                val voteCount = voteCounts[pollIdx]
                if (maxValue != null && voteCount == maxValue) {
                    val optionViewHolder = pollOptionViews[pollIdx]
                    with(optionViewHolder.progressBar) {
                        setTintColor(startColor)
                    }
                }
            }
        }
        // voteEnabled works as a one-shot flag: the bind that sees it set animates, then clears it
        // so later rebinds show the results without animation.
        val animation = pollItem.voteEnabled
        if (animation) {
            pollItem.voteEnabled = false
        }

        // The total vote count is the receiver, and this@with below refers to it.
        with(getTotalVoteCount(poll, pollItem)) {
            for (pollIdx in 0 until min) {
                val optionViewHolder = pollOptionViews[pollIdx]
                if (animation) {
                    // Both transitions run together. Text, percentage and bar animate right away,
                    // and the check mark starts 150 ms later.
                    val content = TransitionSet()
                        .setOrdering(TransitionSet.ORDERING_TOGETHER)
                        .addTransition(
                            AutoTransition().setOrdering(TransitionSet.ORDERING_TOGETHER)
                                .addTarget(optionViewHolder.optionText)
                                .addTarget(optionViewHolder.percentageText)
                                .addTarget(optionViewHolder.progressBar)
                        ).addTransition(
                            AutoTransition().setOrdering(TransitionSet.ORDERING_TOGETHER)
                                .addTarget(optionViewHolder.checkMark)
                                .setStartDelay(150)
                        )
                    TransitionManager.beginDelayedTransition(optionViewHolder.rootView, content)
                }
                optionViewHolder.rootView.run {
                    // Removes the pre-vote tap handling and selectable background set by
                    // bindPreVoteOptions.
                    setOnClickListener(null)
                    isSelected = false
                    background = null
                    isClickable = false
                    isFocusable = true
                    isFocusableInTouchMode = false
                    val pollOption = poll.options[pollIdx]
                    optionViewHolder.optionText.text = pollOption.name
                    var optionVoteCount = voteCounts[pollIdx]
                    with(pollItem.votedOption) {
                        if (this != null) {
                            if (pollOption.id == optionId && this.optionVoteCount > optionVoteCount)
                                optionVoteCount = this.optionVoteCount
                        }
                    }
                    // A fraction from 0 to 1 when counts agree; for example, 3 of 12 gives 0.25,
                    // shown as 25. A zero total yields 0 instead of dividing by zero.
                    val optionPercent = if (this@with <= 0) {
                        0f
                    } else {
                        optionVoteCount / this@with.toFloat()
                    }
                    optionViewHolder.progressBar.setPercent(optionPercent, pollItem.showResults)
                    optionViewHolder.percentageText.text =
                            this@PollCardViewHolder.context.getString(R.string.vote_percentage, (optionPercent * 100).roundToInt())
                    optionViewHolder.progressBar.visibility = View.VISIBLE
                    optionViewHolder.percentageText.visibility = View.VISIBLE
                    // The check mark is tinted with title_text here, unlike the white tint used
                    // before voting, because the result row has no filled background.
                    if (showAnswer && pollOption.id == votedOptionCache) {
                        optionViewHolder.checkMark.imageTintList =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    this@PollCardViewHolder.context,
                                    R.color.title_text
                                )
                            )
                        optionViewHolder.checkMark.visibility = View.VISIBLE
                        optionViewHolder.rootView.contentDescription =
                                this@PollCardViewHolder.context.getString(
                                    R.string.content_desc_selected_poll_option,
                                    pollOption.name, (optionPercent * 100).roundToInt()
                                )
                    } else {
                        optionViewHolder.checkMark.visibility = View.GONE
                        optionViewHolder.rootView.contentDescription =
                                this@PollCardViewHolder.context.getString(
                                    R.string.content_desc_poll_option, pollOption.name,
                                    (optionPercent * 100).roundToInt()
                                )
                    }
                    // Left-aligned text with 12 dp margins and a bias of 0, replacing the centered
                    // pre-vote layout.
                    optionViewHolder.optionText.run {
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        setTextColor(
                            ContextCompat
                                .getColor(this@PollCardViewHolder.context, R.color.title_text)
                        )
                        val param = (layoutParams as ConstraintLayout.LayoutParams)
                        param.marginStart = horizontalMargin
                        param.goneEndMargin = horizontalMargin
                        param.horizontalBias = 0f
                        layoutParams = param
                    }
                    optionViewHolder.checkMark.run {
                        val param = (layoutParams as ConstraintLayout.LayoutParams)
                        param.marginEnd = marginEnd
                        layoutParams = param
                    }
                }
            }
        }
        // No vote label is needed once results are showing.
        voteText.visibility = View.GONE
    }

    /**
     * Linear search of the response entries by option id. It returns null when responses is null,
     * its count is not above 0, its options are null, or no entry matches.
     */
    private fun findResponse(poll: Poll, selectedPollOptionId: String): PollResponses.OptionCount? {
        poll.responses?.run {
            if (count > 0 && this.options != null) {
                for (vote in this.options) {
                    if (vote.id == selectedPollOptionId) {
                        return vote
                    }
                }
            }
        }
        return null
    }

    /**
     * Same rule as showTotalVotes: the larger of the server total and the locally recorded total,
     * or 0 when both are missing.
     */
    private fun getTotalVoteCount(poll: Poll, pollItem: PollItem): Int {
        var totalVoteCount = poll.responses?.count ?: 0
        with(pollItem.votedOption) {
            if (this != null) {
                if (this.totalVotesCount > totalVoteCount)
                    totalVoteCount = this.totalVotesCount
            }
        }
        return totalVoteCount
    }

    /**
     * Caches the initials text and face image for one avatar slot.
     */
    class RecentUserViewHolder(val rootView: ViewGroup) {
        val initialsText: TextView = rootView.findViewById(R.id.userInitials)
        val faceImage: ImageView = rootView.findViewById(R.id.userFace)
    }

    /**
     * Caches the text, bar, percentage and check-mark views of one option row so binds avoid
     * repeated lookups.
     */
    class PollOptionViewHolder(private val position: Int, val rootView: ViewGroup) {
        val optionText: TextView = rootView.findViewById(R.id.pollOptionText)
        val progressBar: PollOptionVoteProgressBar = rootView.findViewById(R.id.progressBar)
        val percentageText: TextView = rootView.findViewById(R.id.votePercentage)
        val checkMark: ImageView = rootView.findViewById(R.id.pollSelectedCheckMark)
    }
}

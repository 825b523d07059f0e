/*
 * Runs an inline comment composer for one activity feed item. It styles typed @mentions and
 * #hashtags as spans, fetches suggestions for the word being typed, and on submit queues a
 * background job with the text and its tag metadata. bind wires the views, text watchers, the
 * suggestion LiveData observer and the bottom sheet callback, and must run before show and the
 * other calls. Text edits reach MentionTracker, which sets the shared triggerInfo and sends
 * queries to suggestionsLiveData; results come back through the observer into whichever adapter
 * the list holds. SheetStateController sizes the suggestion sheet's peek height, holding a request
 * back while the sheet is settling.
 */
package me.welretor.ui.activityfeed.inline_comment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Selection
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.min
import kotlin.properties.Delegates
import me.welretor.analytics.MetricBuilder
import me.welretor.analytics.ScreenTypeResolver
import me.welretor.events.PromptUserBeforeClosingInlineCommentingDialogEvent
import me.welretor.events.SyncState
import me.welretor.jobs.CheckinCommentJob
import me.welretor.jobs.JobManagerSingleton
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.CheckinComment
import me.welretor.model.DeepLink
import me.welretor.model.activityfeed.Activity2
import me.welretor.model.activityfeed.FeedTextSpan
import me.welretor.ui.activityfeed.inline_comment.suggestions.SuggestionsLiveData
import me.welretor.ui.activityfeed.inline_comment.suggestions.SuggestionsLiveData.FilterType
import me.welretor.ui.activityfeed.inline_comment.suggestions.adapter.AtMentionAdapter
import me.welretor.ui.activityfeed.inline_comment.suggestions.adapter.SuggestionAdapter
import me.welretor.ui.activityfeed.inline_comment.suggestions.adapter.HashtagAdapter
import me.welretor.ui.activityfeed.inline_comment.suggestion.AtMentionSuggestion
import me.welretor.ui.activityfeed.inline_comment.suggestion.HashTagSuggestion
import me.welretor.ui.dialog.DiscardDialogs
import me.welretor.ui.util.UiUtils
import me.welretor.util.Logger
import me.welretor.views.BackKeyEditText
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds one bound view for its whole life. bind must run before show, insertMention, postAction or
 * any callback, because the lateinit views are set only there. onCommentJobAdded receives the
 * activity id once the job queue reports that the comment job was added.
 */
class InlineCommentComponent(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val suggestionsLiveData: SuggestionsLiveData,
    private val onCommentJobAdded: (String) -> Unit
) : View.OnFocusChangeListener, SuggestionAdapter.OnSuggestionClickListener {

    private lateinit var inlineComponentView: View
    /**
     * The height of this container sets how far the show and hide animations slide the whole
     * component.
     */
    lateinit var commentGroupContainer: View
        private set
    private lateinit var inlineCommentEditText: BackKeyEditText
    private lateinit var suggestionList: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Background drawable of the full-sheet container. Its alpha follows the sheet's slide offset,
     * so the backdrop darkens as the suggestion sheet expands.
     */
    private lateinit var bottomSheetParentBg: Drawable
    private lateinit var bottomSheet: ConstraintLayout
    private lateinit var suggestionListTopShadow: View
    private lateinit var postCommentButton: View

    /**
     * The cast in bind requires the bottom sheet to use LockingBottomSheetBehavior; any other
     * behavior class makes it throw ClassCastException. Its locked flag is set from the suggestion
     * count whenever results arrive.
     */
    private lateinit var suggestionListBottomSheetBehavior: LockingBottomSheetBehavior<ConstraintLayout>
    /**
     * Set only by show and read by submitComment, so submitting before show throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activityFeedItem: Activity2

    private val atMentionAdapter = AtMentionAdapter()
    private val hashtagAdapter = HashtagAdapter()
    /**
     * Shared by the background alpha and the shadow alpha in onSlide. With its default factor it
     * returns t squared.
     */
    private val interpolator = AccelerateInterpolator()
    /**
     * Removed and re-added around every programmatic edit, so that inserted names, tags and
     * cleared text are not handled as user typing.
     */
    private val mentionTracker = MentionTracker()
    /**
     * Enables the post button for any non-empty text, whitespace included; submitComment then
     * turns blank text into the error dialog.
     */
    private val postButtonWatcher = object : TextWatcher {
        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            postCommentButton.isEnabled = sequence.isNotEmpty()
        }

        override fun afterTextChanged(s: Editable) = Unit
        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) = Unit
    }

    private val triggerInfo = TriggerInfo()
    /**
     * A tentative mention started from the deletion path. The observer moves it into triggerInfo
     * only when the first result list is non-empty and no other trigger is active.
     */
    private val defaultMentionInfo = MentionTriggerInfo()

    /**
     * Callbacks run by the animation listeners. Only showStartAction can be set from outside; the
     * other three have private setters.
     */
    var showStartAction: (() -> Unit)? = null
    var showEndAction: (() -> Unit)? = null
        private set
    var hideStartAction: (() -> Unit)? = null
        private set
    var hideEndAction: (() -> Unit)? = null
        private set
    private val sheetStateController = SheetStateController()
    /**
     * Set true when a show or hide animation starts and false when it ends, cancelled or not.
     */
    private var animating = false

    /**
     * Returns early on a second call, so a later call with a different view or owner is ignored.
     */
    fun bind(view: View, lifecycleOwner: LifecycleOwner) {
        if (this::inlineComponentView.isInitialized) return

        inlineComponentView = view

        bottomSheet = view.findViewById(R.id.bottom_sheet)
        commentGroupContainer = view.findViewById(R.id.inline_comment_container)
        inlineCommentEditText = view.findViewById(R.id.inline_text)
        suggestionList = view.findViewById(R.id.suggestion_list)
        suggestionListTopShadow = view.findViewById(R.id.suggestion_list_shadow)
        bottomSheetParentBg = view.findViewById<View>(R.id.fullsheet_container).background
        postCommentButton = view.findViewById(R.id.postCommentButton)


        // Starts transparent; onSlide raises the alpha as the sheet is dragged up.
        bottomSheetParentBg.alpha = 0

        inlineCommentEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                view: TextView,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // The returned value tells the framework whether the action was consumed, so other
                // actions keep their default handling.
                val keyboardSubmitRequested =
                    actionId == EditorInfo.IME_ACTION_DONE || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event?.action == KeyEvent.KEYCODE_ENTER)
                if (keyboardSubmitRequested) {
                    submitComment()
                }
                return keyboardSubmitRequested
            }
        })

        // Adds a divider between suggestion rows and turns off change animations, so replacing the
        // rows does not crossfade them.
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(context, R.drawable.inline_comment_line_divider)!!
        dividerItemDecoration.setDrawable(drawable)
        suggestionList.addItemDecoration(dividerItemDecoration)
        val itemAnimator = DefaultItemAnimator()
        itemAnimator.setSupportsChangeAnimations(false)
        suggestionList.setItemAnimator(itemAnimator)

        // Kept as a field because the global layout listener measures its attached children and
        // onSuggestionClick maps a clicked row view back to its position.
        layoutManager = LinearLayoutManager(context)
        suggestionList.layoutManager = layoutManager

        suggestionListBottomSheetBehavior =
            BottomSheetBehavior.from(bottomSheet) as LockingBottomSheetBehavior<ConstraintLayout>

        suggestionListBottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

                if (suggestionListBottomSheetBehavior.state == 0) {
                    bottomSheetParentBg.alpha = 0
                    return
                }

                // Fades the backdrop in and the list's top shadow out as the sheet expands.
                // Example: slideOffset 0.5 squares to 0.25, giving background alpha 63 and shadow
                // alpha 0.25. Offsets below 0 are clamped, so dragging under the collapsed point
                // leaves the background clear.
                val scrolled = interpolator.getInterpolation(MathUtils.clamp(slideOffset, 0f, 1f))
                val bgAlpha = (255 * scrolled).toInt()
                bottomSheetParentBg.alpha = bgAlpha
                suggestionListTopShadow.alpha = interpolator.getInterpolation(MathUtils.clamp(1 - slideOffset, 0f, 1f))
            }

            // Passes each state to the controller, which holds peek changes back while the state
            // is SETTLING.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                sheetStateController.setState(newState)
            }
        })

        // Both watchers see every edit. The post button one is attached first, so it is updated
        // before mention handling runs.
        inlineCommentEditText.addTextChangedListener(postButtonWatcher)
        inlineCommentEditText.addTextChangedListener(mentionTracker)

        // Consumes the IME back key and routes it through onCloseRequested, which may open the
        // discard dialog instead of closing.
        inlineCommentEditText.setEditTextImeBackListener(object : BackKeyEditText.ImeBackListener {
            override fun onImeBack(): Boolean {
                onCloseRequested()
                return true
            }
        })

        // Sets the sheet's peek height to the height of at most three laid-out rows, margins
        // included. Example: 5 suggestions, rows 48px high with no margins, list top at 100, gives
        // 244 with no collapse; with three or fewer suggestions the sheet is also forced
        // collapsed. If no rows are laid out, the height is 0 and so is the peek.
        suggestionList.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val count = suggestionCount()
                // Also capped by the number of attached children, since rows not yet laid out
                // cannot be measured.
                val visibleCount = min(min(count, 3), layoutManager.childCount)
                var height = 0
                for (i in 0 until visibleCount) {
                    // Margins count only when a row's layout params are MarginLayoutParams;
                    // otherwise just the view height is added.
                    val child = layoutManager.getChildAt(i) ?: continue
                    height += child.height + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                }
                sheetStateController.requestState(
                    if (height == 0) 0 else suggestionList.top + height,
                    count <= 3
                )
            }
        })

        // Re-evaluates the trigger when the caret moves while the field has the focus. A range
        // selection or a caret before the trigger ends it, and a caret exactly at the trigger only
        // hides the list. Further right, the query is rerun if no other symbol intervenes.
        inlineCommentEditText.setOnSelectionChangedListener(object : BackKeyEditText.SelectionChangedListener {
            override fun onSelectionChanged2(start: Int, end: Int, focused: Boolean) {
                if (focused) {
                    if (start != end) {
                        resetSuggestionState()
                    } else if (triggerInfo.isActive) {
                        if (start == triggerInfo.position) {
                            hideSuggestions()
                        } else if (start < triggerInfo.position) {
                            resetSuggestionState()
                        } else {
                            val text = inlineCommentEditText.text
                            if (text == null) {
                                resetSuggestionState()
                            } else {
                                // Scans back from the character before the caret to the trigger
                                // symbol and returns the nearest '@' or '#' found. Only when that
                                // is the trigger's own symbol has no newer symbol come between.
                                // Example: "a @bo" with caret 5 and position 3 finds the '@' at 2,
                                // so the query "bo" is rerun.
                                val triggerIndex = findTriggerIndex(text, start - 1, triggerInfo.position.dec())
                                if (triggerIndex == triggerInfo.position - 1) {
                                    when (triggerInfo.type) {
                                        FilterType.AT_MENTION -> {
                                            // Mentions are requeried whatever lies between, since
                                            // full names can hold spaces.
                                            mentionTracker.query(text, triggerInfo.position, start, triggerInfo.type)
                                        }
                                        FilterType.HASH_TAG -> {
                                            // Hashtags are requeried only while every character
                                            // from the symbol up to the caret is a letter or
                                            // digit; anything else ends the trigger.
                                            if (isWordBetween(text, triggerInfo.position, start - 1)) {
                                                mentionTracker.query(text, triggerInfo.position, start, triggerInfo.type)
                                            } else {
                                                resetSuggestionState()
                                            }
                                        }
                                        else -> {}
                                    }
                                } else {
                                    resetSuggestionState()
                                }
                            }
                        }
                    }
                }
            }
        })

        suggestionsLiveData.observe(
            lifecycleOwner,
            object : Observer<SuggestionsLiveData.SuggestionsState> {
                override fun onChanged(state: SuggestionsLiveData.SuggestionsState) {
                    // Reads the list's adapter at the moment the state arrives. While no
                    // suggestion adapter is attached it is null, and the adapter calls are
                    // skipped.
                    val adapter = currentAdapter()
                    when (state) {
                        is SuggestionsLiveData.SuggestionsState.Idle -> {
                            Logger.debug(
                                "InlineCommentComponent",
                                "suggestion local query in progress @${System.currentTimeMillis()}"
                            )
                            // Idle and Loading both turn the adapter's no-results flag on; only
                            // Result turns it off.
                            adapter?.setNoResultsShown(true)
                        }
                        is SuggestionsLiveData.SuggestionsState.Loading -> {
                            Logger.debug(
                                "InlineCommentComponent",
                                "suggestion api query in progress @${System.currentTimeMillis()}"
                            )
                            adapter?.setNoResultsShown(true)
                        }
                        is SuggestionsLiveData.SuggestionsState.Result -> {
                            Logger.debug(
                                "InlineCommentComponent",
                                "got suggestions: ${state.data.size} @${System.currentTimeMillis()}"
                            )
                            adapter?.setNoResultsShown(false)
                            // Example: after a backspace leaves "@jo", startMentionDefault queries
                            // "jo" without opening a trigger. A non-empty result makes the mention
                            // active, while an empty one drops it and no list opens. The tentative
                            // info is cleared in both cases.
                            if (defaultMentionInfo.isActive) {
                                if (state.data.isNotEmpty() && !triggerInfo.isActive) {
                                    triggerInfo.copyFrom(defaultMentionInfo)
                                }
                                defaultMentionInfo.reset()
                            }
                            // Results arriving while no trigger is active are not shown. This
                            // keeps a late response from refilling a list that was reset.
                            if (triggerInfo.isActive) {
                                adapter?.setSuggestions(state.data)
                                suggestionList.scrollToPosition(0)
                            }
                            // Sets the behavior's locked flag when three or fewer suggestions are
                            // present, matching the collapse request made in the global layout
                            // listener.
                            suggestionListBottomSheetBehavior.locked = suggestionCount() <= 3
                        }
                    }
                }
            }
        )

        // Both adapters call back into onSuggestionClick, which tells the suggestion kinds apart
        // by triggerInfo.type.
        atMentionAdapter.setClickListener(this)
        hashtagAdapter.setClickListener(this)

        postCommentButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                submitComment()
            }
        })
        bindDismissClicks()
        (suggestionList.itemAnimator as DefaultItemAnimator).setSupportsChangeAnimations(false)
        // Focus changes show or hide the soft keyboard through onFocusChange.
        inlineCommentEditText.onFocusChangeListener = this

        // Clicking on any where in the container other than the two sub items should show the keyboard if possible
        commentGroupContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only asks for the keyboard when the field already has focus; it never requests
                // focus itself.
                if (inlineCommentEditText.hasFocus()) {
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(inlineCommentEditText, InputMethodManager.SHOW_IMPLICIT)
                }

            }
        })
    }

    /**
     * Gaining focus toggles the keyboard, and losing it hides the keyboard using the field's
     * window token. hideComponent clears focus first, so the keyboard is gone before the hide
     * animation runs.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        } else {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(inlineCommentEditText.windowToken, 0)
        }
    }

    override fun onSuggestionClick(view: View) {
        val index = layoutManager.getPosition(view)
        if (index == RecyclerView.NO_POSITION) return
        val start = triggerInfo.position
        val end = inlineCommentEditText.selectionStart
        when (triggerInfo.type) {
            FilterType.AT_MENTION -> {
                val suggestion = (suggestionList.adapter as SuggestionAdapter).getSuggestion(index) as AtMentionSuggestion
                replaceMentionSuggestion(suggestion, start, end)
            }
            FilterType.HASH_TAG -> {
                val suggestion = (suggestionList.adapter as SuggestionAdapter).getSuggestion(index) as HashTagSuggestion
                replaceHashtagSuggestion(suggestion, start, end, true)
            }
            else -> {}
        }
        resetSuggestionState()
    }

    /**
     * Queues the action on the bound view's message queue through FunctionRunnable, so it runs on
     * the UI thread after the current work. Requires bind.
     */
    fun postAction(action: () -> Unit) {
        inlineComponentView.post(FunctionRunnable(action))
    }

    fun insertMention(userId: String, fullName: String) {
        val metadata = createMention(userId, fullName)
        inlineCommentEditText.removeTextChangedListener(mentionTracker)
        val editable = inlineCommentEditText.editableText
        val start = editable.length
        editable.append("@$fullName ")
        editable.setSpan(
            MentionSpan(UiUtils.getActionBarColor(context), metadata),
            start,
            start + 1 + fullName.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        inlineCommentEditText.addTextChangedListener(mentionTracker)
    }

    /**
     * start is the index just after the '@', so the span begins at start - 1 to take in the symbol
     * and ends before the added space. With exclusive bounds, typing at either edge does not
     * stretch the span.
     */
    private fun replaceMentionSuggestion(suggestion: AtMentionSuggestion, start: Int, end: Int) {
        val metadata = createMention(suggestion.userId, suggestion.fullName)
        inlineCommentEditText.removeTextChangedListener(mentionTracker)
        val editable = inlineCommentEditText.editableText
        editable.delete(start, end)
        editable.insert(start, "${suggestion.fullName} ")
        editable.setSpan(
            MentionSpan(
                UiUtils.getActionBarColor(
                    context
                ), metadata
            ),
            start.dec(),
            start + suggestion.fullName.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        inlineCommentEditText.addTextChangedListener(mentionTracker)
    }

    private fun applyHashtag(tag: String, start: Int, end: Int) {
        replaceHashtagSuggestion(HashTagSuggestion(tag), start, end)
    }

    /**
     * spanEnd is taken before the edit and works out to start plus the tag length either way, so
     * the span never covers the added space. Example: "#ca" with start 1, end 3 and tag "cats"
     * plus a space gives "#cats " with the span over 0..5. Older hashtag spans in that range are
     * removed first so styles do not stack.
     */
    private fun replaceHashtagSuggestion(suggestion: HashTagSuggestion, start: Int, end: Int, addSpace: Boolean = false) {
        val metadata = createHashtag(suggestion.hashTag)
        val text = if (addSpace) "${suggestion.hashTag} " else suggestion.hashTag
        inlineCommentEditText.removeTextChangedListener(mentionTracker)
        val editable = inlineCommentEditText.editableText
        val spanEnd = start + text.length - if(addSpace) 1 else 0
        editable.delete(start, end)
        editable.insert(start, text)
        for (span in editable.getSpans(start-1, spanEnd, HashtagSpan::class.java)) {
            editable.removeSpan(span)
        }
        editable.setSpan(
                HashtagSpan(UiUtils.getActionBarColor(context), metadata),
                start-1,
                spanEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        inlineCommentEditText.addTextChangedListener(mentionTracker)
    }

    /**
     * Collects the metadata held by every tag span and sets each item's startIndex to where its
     * span now begins. The FeedTextSpan objects held by the spans are changed in place. Plain
     * hashtags that have no span are appended after them.
     */
    private fun collectMetadataTags(): MutableList<FeedTextSpan> {
        val metadataTags = mutableListOf<FeedTextSpan>()
        val editable = inlineCommentEditText.editableText
        val spans = (editable as Spanned).getSpans(0, editable.length, MetadataTagSpan::class.java)
        spans.forEach {
            val metadata = it.metadataTag
            metadata.startIndex = inlineCommentEditText.editableText.getSpanStart(it)
            metadataTags.add(metadata)
        }
        addHashtagTags(inlineCommentEditText.editableText, metadataTags)
        return metadataTags
    }

    /**
     * Turns each unstyled '#' followed by letters or digits into hashtag metadata. Example: "go
     * #team now" adds value "team" with startIndex 3 and length 5. A lone '#' gives nothing,
     * because the token must be at least one character long.
     */
    private fun addHashtagTags(editable: Editable, list: MutableList<FeedTextSpan>) {
        var index = 0
        while (index < editable.length) {
            val hashIndex = editable.indexOf('#', index)
            if (hashIndex == -1) {
                break
            }
            val spannable = (editable as Spanned)
            val hspans = spannable.getSpans(hashIndex, hashIndex, MetadataTagSpan::class.java)
            if (!hspans.isEmpty()) {
                // the hash is already within an existing span (either hashtag or mention)
                // so skip over that thing
                index = editable.getSpanEnd(hspans.last()).inc()
                continue
            } else {
                index = hashIndex + 1
                val tokenStart = index
                while (index < editable.length) {
                    if (editable[index].isLetterOrDigit()) {
                        val hspans = spannable.getSpans(index, index, MetadataTagSpan::class.java)
                        if (hspans.isNotEmpty()) {
                            // already within a span
                            break
                        } else {
                            index++
                            continue
                        }
                    } else {
                        break
                    }
                }
                // index - hashIndex is 1 when no letter or digit followed the '#'.
                if (index - hashIndex > 1) {
                    val metadata = createHashtag(editable.subSequence(tokenStart, index).toString())
                    metadata.startIndex = hashIndex
                    list.add(metadata)
                }
            }
        }
    }

    /**
     * value holds the tag without its '#', while length counts the '#': "cats" gives length 5. The
     * route is built from DeepLink.LinkType.HASHTAG and the tag text.
     */
    private fun createHashtag(text: String): FeedTextSpan {
        val hashtag = FeedTextSpan()
        hashtag.value = text
        hashtag.setType("Hashtag")
        hashtag.length = text.length.inc()
        hashtag.route = "dd://${DeepLink.LinkType.HASHTAG}/$text"
        return hashtag
    }

    /**
     * value is the user id, not the name, and length counts the '@' plus the full name, matching
     * the styled range.
     */
    private fun createMention(userId: String, fullName: String): FeedTextSpan {
        val metadata = FeedTextSpan()
        metadata.value = userId
        metadata.setType("Mention")
        metadata.length = fullName.length.inc()
        metadata.route = "dd://${DeepLink.LinkType.PROFILE}/$userId"
        return metadata
    }

    /**
     * All three helpers depend on whichever adapter showAdapter last attached; with none attached
     * the counts are 0 and the adapter is null.
     */
    private fun visibleSuggestionCount() = currentAdapter()?.getVisibleCount() ?: 0
    private fun suggestionCount() = currentAdapter()?.itemCount ?: 0
    private fun currentAdapter() = suggestionList.adapter as? SuggestionAdapter

    /**
     * A full reset: it hides the list and forgets both the active and the tentative trigger.
     */
    private fun resetSuggestionState() {
        hideSuggestions()
        triggerInfo.reset()
        defaultMentionInfo.reset()
    }

    /**
     * Cancels pending queries before emptying the list. It leaves the trigger in place, so a later
     * caret move or edit can query again.
     */
    private fun hideSuggestions() {
        suggestionsLiveData.cancelPendingQueries()
        currentAdapter()?.clearSuggestions()
    }

    /**
     * Blank text shows the error dialog and keeps the field as it is. Otherwise the tags are
     * collected before the field is cleared, because collectMetadataTags reads the current spans.
     * The job is then queued, and onCommentJobAdded runs only when the queue reports the job as
     * added, which can be after the component has hidden.
     */
    private fun submitComment() {
        val text = inlineCommentEditText.text
        if (text == null || text.isBlank()) {
            InlineCommentPostErrorDialog.show(fragmentManager)
        } else {
            val comment = CheckinComment()
            comment.comments = text.toString()
            comment.metadataTags = collectMetadataTags()
            comment.entity = SyncState.NOT_SYNCED
            val jobActivityId = activityFeedItem.activityId
            val job = CheckinCommentJob(jobActivityId, comment, true, activityFeedItem)
            JobManagerSingleton.getInstance(context.applicationContext).addJobInBackground(job, object : com.birbit.android.jobqueue.AsyncAddCallback {
                override fun onAdded() {
                    onCommentJobAdded(jobActivityId)
                }
            })
            trackSubmit(activityFeedItem.activityId)
            resetSuggestionState()
            // The text is cleared with the tracker detached, so the clearing is not handled as a
            // user deletion.
            inlineCommentEditText.removeTextChangedListener(mentionTracker)
            inlineCommentEditText.setText(null)
            inlineCommentEditText.addTextChangedListener(mentionTracker)
            hideComponent()
        }
    }

    /**
     * Records a submit action with the activity id and a fixed view name.
     */
    private fun trackSubmit(activityId: String) {
        MetricBuilder.create()
            .withMetricType("action")
            .withIdentifier("submitCommentButton")
            .withProperty("ActivityId", activityId)
            .withProperty("View", "statusUpdate")
            .send()
    }

    /**
     * Records the start of commenting, with the screen type taken from ScreenTypeResolver.
     */
    private fun trackStartComment(feedItem: Activity2) {
        MetricBuilder.create()
            .withIdentifier("startCommentButton")
            .withMetricType("action")
            .withProperty("View", ScreenTypeResolver(context).screenType)
            .withProperty("ActivityId", feedItem.activityId)
            .send()
    }

    /**
     * show must come after bind. Requesting focus brings up the keyboard through onFocusChange.
     * The isRegistered check keeps repeated calls from registering twice; hideComponent
     * unregisters.
     */
    fun show(feedItem: Activity2) {
        activityFeedItem = feedItem
        trackStartComment(feedItem)
        animateShow()
        inlineCommentEditText.requestFocus()
        EventBus.getDefault().let {
            if (!it.isRegistered(this)) {
                it.register(this)
            }
        }
    }

    fun setAnimating(state: Boolean) {
        animating = state
    }

    /**
     * Cancels any running show or hide, so that animation's cancel flag skips its end action. It
     * then makes the view visible and fully transparent. Waiting for pre-draw makes the
     * container's height known before the view is shifted. Example: a 200px container starts 200px
     * low and slides to 0 over 400ms while fading in.
     */
    private fun animateShow() {
        inlineComponentView.animate().cancel()
        inlineComponentView.alpha = 0f
        inlineComponentView.visibility = View.VISIBLE

        OneShotPreDrawListener.add(
            inlineComponentView,
            object : Runnable {
                override fun run() {

                    inlineComponentView.translationY = commentGroupContainer.height.toFloat()

                    inlineComponentView.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(400)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .setListener(object : AnimatorListenerAdapter() {
                            // Cancelling an Animator calls onAnimationCancel before
                            // onAnimationEnd, so this flag skips showEndAction on cancellation
                            // while animating is still cleared.
                            private var cancelled = false

                            override fun onAnimationStart(animation: Animator) {
                                setAnimating(true)
                                showStartAction?.invoke()
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                if (!cancelled) {
                                    showEndAction?.invoke()
                                }
                                setAnimating(false)

                            }

                            override fun onAnimationCancel(animation: Animator) {
                                cancelled = true
                            }
                        })
                }
            }
        )
    }

    /**
     * Clears the suggestions, then slides the view down by the container height and fades it out
     * over 200ms. Cancelling a running show here skips that show's end action.
     */
    private fun animateHide() {
        resetSuggestionState()
        inlineComponentView.animate().cancel()
        OneShotPreDrawListener.add(
            inlineComponentView,
            object : Runnable {
                override fun run() {
                    inlineComponentView.animate()
                        .alpha(0f)
                        .translationY(commentGroupContainer.height.toFloat())
                        .setDuration(200)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .setListener(object : AnimatorListenerAdapter() {
                            private var cancelled = false
                            override fun onAnimationStart(animation: Animator){
                                hideStartAction?.invoke()
                                setAnimating(true)
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // Runs even when the hide is cancelled, so the view ends up
                                // invisible and the text is emptied either way; only hideEndAction
                                // is skipped.
                                inlineComponentView.visibility = View.INVISIBLE

                                // Reset the edittext, removing the listener as cleanup first
                                inlineCommentEditText.removeTextChangedListener(mentionTracker)
                                inlineCommentEditText.setText(null)
                                inlineCommentEditText.addTextChangedListener(mentionTracker)
                                if (!cancelled) {
                                    hideEndAction?.invoke()
                                }
                                setAnimating(false)
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                cancelled = true
                            }
                        })
                }
            }
        )
    }

    /**
     * Clears focus first so that onFocusChange hides the keyboard. It then stops receiving events
     * and starts the hide animation.
     */
    private fun hideComponent() {
        inlineCommentEditText.clearFocus()
        EventBus.getDefault().unregister(this)
        animateHide()
    }

    /**
     * Whitespace-only text closes at once. Any other text, or a null text, shows the discard
     * dialog instead.
     */
    fun onCloseRequested() {
        val text = inlineCommentEditText.text
        if (text != null && text.isBlank()) {
            hideComponent()
        } else {
            DiscardDialogs.show(fragmentManager)
        }
    }

    /**
     * Taps on the overlay root and on the bottom sheet both go through onCloseRequested. Making
     * the comment container clickable keeps taps inside it from reaching the root.
     */
    private fun bindDismissClicks() {
        inlineComponentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onCloseRequested()
            }
        })

        bottomSheet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onCloseRequested()
            }
        })

        // Don't propagate taps in comment area. However, we should *not*
        // close the sheet
        commentGroupContainer.isClickable = true
    }

    /**
     * Delivered on the main thread, and only between show and hideComponent, which bound the
     * registration. A false dismissLosingChanges leaves the component open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PromptUserBeforeClosingInlineCommentingDialogEvent) {
        if (event.dismissLosingChanges) {
            hideComponent()
        }
    }

    /**
     * Works in three steps for each edit. beforeTextChanged notes a tag span that a shrinking edit
     * cuts into, onTextChanged records where the edit happened, and afterTextChanged removes cut
     * mentions, unstyles cut hashtags and then opens, updates or ends the shared triggerInfo.
     */
    inner class MentionTracker : TextWatcher {
        /**
         * Filled by onTextChanged and read and cleared by afterTextChanged; a cleared tracker
         * makes afterTextChanged skip trigger handling.
         */
        private val changes = TextChangeTracker()
        private val mentionRange = DeleteRange()
        private val hashtagRange = DeleteRange()

        /**
         * Runs only for edits that shrink a region (after < count). If the first tag span overlapping
         * the replaced text is a mention, its remaining range is recorded so afterTextChanged can
         * delete the whole mention at once. For a hashtag span, the range is recorded so the span
         * can be dropped. The end is shifted back by the net removed length. Example: a span over
         * 3..10 with 1 character deleted is recorded as 3..9.
         */
        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
            if (start < 0 || after >= count) return
            // TODO: check range functionality here
            (sequence as? Spanned)?.let {
                val tagSpans = it.getSpans(start, start + count, MetadataTagSpan::class.java)
                if (tagSpans.isNotEmpty()) {
                    val span = tagSpans[0]
                    if (span is MentionSpan) {
                        mentionRange.start = it.getSpanStart(span)
                        mentionRange.end = it.getSpanEnd(span) - (count - after)
                    } else if (span is HashtagSpan) {
                        hashtagRange.start = it.getSpanStart(span)
                        hashtagRange.end = it.getSpanEnd(span) - (count - after)
                    }
                }
            }
        }

        /**
         * Called between the other two callbacks for each edit, so afterTextChanged always sees
         * the extent of the change that just happened.
         */
        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            changes.update(start, before, count)
        }

        override fun afterTextChanged(editable: Editable) {
            // Deleting any character inside a mention removes the rest of it. Example: "@Ann"
            // spanned 0..4 with its last character deleted gives a range of 0..3, and the delete
            // leaves "". The change record is then rewritten as a deletion at the mention's start,
            // so the trigger logic below sees the whole removal.
            if (mentionRange.isValid) {
                changes.before = editable.length
                inlineCommentEditText.removeTextChangedListener(this)
                inlineCommentEditText.editableText.delete(mentionRange.start, mentionRange.end)
                inlineCommentEditText.addTextChangedListener(this)
                changes.count = editable.length
                changes.start = mentionRange.start
                mentionRange.clear()
                triggerInfo.reset()
            }
            // A cut hashtag loses its style but keeps its text. The trigger ends if the character
            // at the range start is no longer a '#'.
            if (hashtagRange.isValid) {
                val oldSpans = (editable as Spanned).getSpans(hashtagRange.start, hashtagRange.end, HashtagSpan::class.java)
                for (oldSpan in oldSpans) {
                    editable.removeSpan(oldSpan)
                }
                if (hashtagRange.start >= editable.length || editable[hashtagRange.start] != '#') {
                    triggerInfo.reset()
                }
                hashtagRange.clear()
            }
            if (changes.isComplete) {
                val text = editable as CharSequence
                // Any edit that leaves more characters than it replaced counts as an insertion, so
                // pasting or replacing with longer text takes this path too.
                if (changes.isInsertion) {
                    if (triggerInfo.isActive) {
                        // Searches only the inserted characters for a new '@' or '#'; -1 means
                        // none was typed.
                        val triggerIndex = findTriggerIndex(text, changes.lastIndex, changes.start)
                        when (triggerInfo.type) {
                            FilterType.AT_MENTION -> {
                                if (triggerIndex == -1 || triggerIndex == triggerInfo.position - 1) {
                                    val inserted = editable[changes.lastIndex]
                                    // A mention goes on through spaces only while rows are
                                    // showing, which lets full names be typed. Example: a space
                                    // after "@John" with rows showing queries "John "; a newline,
                                    // or a space with no rows showing, ends the trigger.
                                    if (!inserted.isWhitespace() || (inserted != '\n' && visibleSuggestionCount() != 0)) {
                                        queryMention(text, triggerInfo.position, changes.end)
                                    } else {
                                        resetSuggestionState()
                                    }
                                } else {
                                    // The !! holds because findTriggerIndex returns only the index
                                    // of an '@' or '#', and -1 is ruled out in this branch. The
                                    // newly typed symbol starts a fresh trigger of its own kind.
                                    val token = tokenType(editable[triggerIndex])!!
                                    when (token) {
                                        FilterType.AT_MENTION -> startMention(text, triggerIndex, changes.end)
                                        FilterType.HASH_TAG -> startHashtag(text, triggerIndex, changes.end)
                                        else -> {}
                                    }
                                }
                            }
                            FilterType.HASH_TAG -> {
                                // Typing a new symbol after an open hashtag first commits the word
                                // before it, then starts the new trigger. Example: "#cat" followed
                                // by '#' styles "#cat" over 0..4 and opens a hashtag trigger at 4.
                                // applyHashtag puts back text of the same length, so triggerIndex
                                // stays valid.
                                if (triggerIndex != -1 && triggerIndex != triggerInfo.position - 1) {
                                    val word = editable.subSequence(triggerInfo.position, triggerIndex).toString()
                                    if (!word.isBlank()) {
                                        applyHashtag(word, triggerInfo.position, triggerIndex)
                                    }
                                    when (tokenType(editable[triggerIndex])!!) {
                                        FilterType.AT_MENTION -> startMention(text, triggerIndex, changes.end)
                                        FilterType.HASH_TAG -> startHashtag(text, triggerIndex, changes.end)
                                        else -> {}
                                    }
                                } else {
                                    // see if a space was entered (commit the word)
                                    val spanned = editable as Spanned
                                    // commitWord returns false while every typed character is a
                                    // letter or digit. In that case any style left on the '#' is
                                    // removed, so a word being edited is not shown as committed,
                                    // and the query runs again.
                                    if (!commitWord(text, triggerInfo.position)) {
                                        // TODO: allow lowercase letter keys to insert into an open word
                                        // instead of closing it.
                                        val spans = spanned.getSpans(triggerInfo.position-1, triggerInfo.position, HashtagSpan::class.java)
                                        for (span in spans) {
                                            editable.removeSpan(span)
                                        }
                                        queryHashtag(text, triggerInfo.position, changes.end)
                                    }
                                }
                            }
                            else -> {}
                        }
                    } else {
                        // try and detect some trigger cases
                        val selectionEnd = Selection.getSelectionStart(text)
                        // The index of the character just before the caret.
                        var index = selectionEnd.dec()
                        if (index > 0) {
                            // we might be deleting a mention
                            for (span in (editable as Spanned).getSpans(index-1, index, MentionSpan::class.java)) {
                                // don't bother with metadata here!
                                editable.removeSpan(span)
                            }
                        }
                        // Finds the nearest symbol before the caret and goes on only if no
                        // whitespace lies between it and the caret. Example: "say @jo" with caret
                        // 7 finds '@' at 4 and queries "jo". A styled '@' gives -1, so typing
                        // after a finished mention does not reopen it.
                        index = findTriggerIndex(text, index, 0)
                        if (index != -1 && !containsWhitespace(text, index, selectionEnd)) {
                            when (tokenType(editable[index])!!) {
                                // check for an adjacent hashtag and expand it as necessary
                                FilterType.HASH_TAG -> {
                                    // check for an adjacent hashtag or mention to expand
                                    val spanned = (editable as Spanned)
                                    // Any hashtag span on the '#' is removed and rebuilt. Example:
                                    // "#cat" spanned 0..4 with 's' typed gives caret 5; since 4 is
                                    // at least the old span end and "s" is a word, the trigger
                                    // reopens and queries "cats". Otherwise the word is committed
                                    // again from just after the '#'.
                                    val spans = spanned.getSpans(index, index.inc(), HashtagSpan::class.java)
                                    if (spans.isEmpty()) {
                                        // isWordBetween is true for an empty range, so a bare "#"
                                        // opens a trigger; startHashtag then skips the query
                                        // because nothing follows the symbol yet.
                                        if (isWordBetween(text, index.inc(), selectionEnd.dec())) {
                                            startHashtag(text, index, selectionEnd)
                                        }
                                    } else {
                                        if (spans.size > 1) {
                                            Logger.error("InlineCommentComponent", "Unexpected number of hashtag spans: ${spans.size}")
                                        }
                                        val spanStart = editable.getSpanStart(spans[0])
                                        val spanEnd = editable.getSpanEnd(spans[0])
                                        for (span in spans) {
                                            editable.removeSpan(span)
                                        }
                                        if (selectionEnd.dec() >= spanEnd && isWordBetween(text, spanEnd, selectionEnd.dec())) {
                                            startHashtag(text, index, selectionEnd)
                                        } else {
                                            commitWord(text, spanStart.inc())
                                        }
                                    }
                                }
                                FilterType.AT_MENTION -> {
                                    startMention(text, index, selectionEnd)
                                }
                                else -> {}
                            }
                        }
                    }
                } else if (changes.isDeletion && editable.isNotEmpty()) {
                    var checkForTrigger = false
                    // we are actively triggering
                    if (triggerInfo.isActive) {
                        // we started our trigger already, but that's last deleted
                        if (triggerInfo.position > changes.end) {
                            resetSuggestionState()
                            checkForTrigger = true
                        } else if (changes.end > triggerInfo.position) {
                            // deleting something in the middle, so just continue
                            runQuery(text, triggerInfo.position, changes.end, triggerInfo.type)
                        } else {
                            hideSuggestions()
                        }
                    } else {
                        // are we deleting something that was adjacent to our caret?
                        // pretty sure we should be, but need to check!
                        checkForTrigger = true
                    }
                    if (checkForTrigger) {
                        val selectionEnd = Selection.getSelectionStart(text)
                        val end = selectionEnd.dec()
                        if (end >= 0) {
                            val start = findTriggerIndex(text, end, 0)
                            // Only the single character right after the symbol is checked for
                            // whitespace. Mentions found this way open tentatively through
                            // startMentionDefault, while hashtags open only when a word follows
                            // the '#'.
                            if (start != -1 && !containsWhitespace(text, start.inc(), start + 2)) {
                                when (tokenType(editable[start])) {
                                    FilterType.AT_MENTION -> startMentionDefault(text, start, end.inc())
                                    FilterType.HASH_TAG -> {
                                        if (isWordBetween(text, start.inc(), end)) {
                                            startHashtag(text, start, end.inc())
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                } else if (changes.isDeletion && editable.isEmpty() && triggerInfo.isActive) {
                    resetSuggestionState()
                }
                // Cleared only after a complete record has been handled, so the next edit starts
                // with an empty tracker.
                changes.clear()
            }
        }

        /**
         * Scans from wordStart up to the end of the last change. The first character that is not a
         * letter or digit closes the word: if at least one character came before it, those
         * characters are styled as a hashtag, the trigger ends and true is returned. Example:
         * "#cat " with wordStart 1 styles "#cat" over 0..4. If all characters are letters or
         * digits, it returns false.
         */
        private fun commitWord(sequence: CharSequence, wordStart: Int): Boolean {
            val wordEnd = changes.end
            var i = wordStart
            while (i < wordEnd) {
                val ch = sequence[i]
                if (ch.isWhitespace() || !ch.isLetterOrDigit()) {
                    if (i > wordStart) {
                        applyHashtag(sequence.subSequence(wordStart, i).toString(), wordStart, i)
                    }
                    resetSuggestionState()
                    return true
                }
                i += 1
            }
            return false
        }

        /**
         * Takes the symbol's index and stores the index after it as the trigger position. It
         * cancels queries already in flight before switching the list to the matching adapter.
         */
        private fun startTrigger(position: Int, type: FilterType) {
            suggestionsLiveData.cancelPendingQueries()
            triggerInfo.position = position.inc()
            triggerInfo.type = type
            showAdapter(type)
        }

        /**
         * The adapter is emptied before it is attached, so rows left from an earlier trigger never
         * show.
         */
        private fun showAdapter(type: FilterType) {
            when (type) {
                FilterType.AT_MENTION -> {
                    atMentionAdapter.clearSuggestions()
                    suggestionList.setAdapter(atMentionAdapter)
                }
                FilterType.HASH_TAG -> {
                    hashtagAdapter.clearSuggestions()
                    suggestionList.setAdapter(hashtagAdapter)
                }
                else -> {}
            }
        }

        private fun queryHashtag(text: CharSequence, start: Int, end: Int) {
            runQuery(text, start, end, FilterType.HASH_TAG)
        }

        private fun queryMention(text: CharSequence, start: Int, end: Int) {
            runQuery(text, start, end, FilterType.AT_MENTION)
        }

        private fun runQuery(text: CharSequence, start: Int, end: Int, type: FilterType) {
            val query = text.subSequence(start, end).toString()
            suggestionsLiveData.query(query, type)
        }

        /**
         * Same as runQuery, but public; the selection listener in bind calls it.
         */
        fun query(text: CharSequence, start: Int, end: Int, type: FilterType) {
            val query = text.subSequence(start, end).toString()
            suggestionsLiveData.query(query, type)
        }

        /**
         * Opens the trigger, then queries only when at least one character follows the symbol.
         * startMention below does the same for mentions.
         */
        private fun startHashtag(text: CharSequence, start: Int, end: Int) {
            startTrigger(start, FilterType.HASH_TAG)
            if (end - triggerInfo.position > 0) {
                queryHashtag(text, triggerInfo.position, end)
            }
        }

        private fun startMention(text: CharSequence, start: Int, end: Int) {
            startTrigger(start, FilterType.AT_MENTION)
            if (end - triggerInfo.position > 0) {
                queryMention(text, triggerInfo.position, end)
            }
        }

        /**
         * Sets only defaultMentionInfo, not triggerInfo, and always queries, even when the text is
         * empty. The observer opens the mention only if results come back.
         */
        private fun startMentionDefault(text: CharSequence, start: Int, end: Int) {
            defaultMentionInfo.position = start.inc()
            showAdapter(FilterType.AT_MENTION)
            queryMention(text, defaultMentionInfo.position, end)
        }
    }

    /**
     * Holds peek height changes back while the sheet is SETTLING and keeps only the latest
     * request. The request is applied when the next state other than SETTLING arrives. Example: a
     * request for peek 300 made while settling is applied on the following STATE_COLLAPSED
     * callback.
     */
    inner class SheetStateController {
        private var deferred: Boolean = false
        private var pendingState: Int? = null
        private var pendingCollapse: Boolean = false
        /**
         * The observer runs on every assignment, including one that repeats the same state, so a
         * pending request is applied at the first non-settling state set.
         */
        private var sheetState: Int by Delegates.observable(BottomSheetBehavior.STATE_COLLAPSED) { _, _, new ->
            if (new == BottomSheetBehavior.STATE_SETTLING) {
                deferred = true
            } else {
                deferred = false
                pendingState?.let { applyState(it, pendingCollapse) }
            }
        }

        fun requestState(bottom: Int, collapse: Boolean) {
            if (deferred) {
                pendingState = bottom
                pendingCollapse = collapse
            } else {
                applyState(bottom, collapse)
            }
        }

        /**
         * The peek change is animated. collapse also forces the sheet into COLLAPSED, and the
         * pending request is then cleared.
         */
        private fun applyState(bottom: Int, collapse: Boolean) {
            suggestionListBottomSheetBehavior.setPeekHeight(bottom, true)
            if (collapse) {
                suggestionListBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            pendingState = null
            pendingCollapse = false
        }

        fun setState(state: Int) {
            sheetState = state
        }
    }

    /**
     * type is lateinit, so reading it, or calling copyFrom with a source whose type is unset,
     * throws until a type is given.
     */
    private open class TriggerInfo(var position: Int = -1) {
        lateinit var type: FilterType

        val isActive: Boolean
            get() = position != -1

        fun reset() {
            position = -1
        }

        fun copyFrom(other: TriggerInfo) {
            this.position = other.position
            this.type = other.type
        }
    }

    /**
     * Sets its type at construction, so copying it into triggerInfo never reads an unset type.
     */
    private class MentionTriggerInfo : TriggerInfo() {
        init {
            type = FilterType.AT_MENTION
        }
    }

    /**
     * A snapshot of the last onTextChanged call, with -1 for unset. Example: typing 'a' at 5 gives
     * start 5, before 0 and count 1, so end is 6 and lastIndex is 5. Deleting one character at 5
     * gives before 1 and count 0, so end is 5. An edit that replaces text with text of the same
     * length is neither an insertion nor a deletion.
     */
    private class TextChangeTracker(
        var start: Int = -1,
        var before: Int = -1,
        var count: Int = -1
    ) {
        val isInsertion: Boolean
            get() = count > before
        val isDeletion: Boolean
            get() = before > count
        val isComplete: Boolean
            get() = start != -1 && before != -1 && count != -1
        val lastIndex: Int
            get() = end.dec()
        val end: Int
            get() = start+count

        fun update(start: Int, before: Int, count: Int) {
            this.start = start
            this.before = before
            this.count = count
        }

        fun clear() {
            update(-1, -1, -1)
        }
    }

    /**
     * A range that is valid only once both ends are set; clear makes it invalid again after each
     * use.
     */
    private data class DeleteRange(var start: Int = -1, var end: Int = -1) {
        val isValid: Boolean
            get() = start != -1 && end != -1

        fun clear() {
            start = -1
            end = -1
        }
    }

    /**
     * Draws the tag in bold and in the given color, and carries the FeedTextSpan that
     * collectMetadataTags reads back. The two subclasses exist so that span queries can filter by
     * kind.
     */
    private abstract class MetadataTagSpan(color: Int, val metadataTag: FeedTextSpan) : StyleSpan(Typeface.BOLD) {
        private val color: Int = color

        override fun updateDrawState(tp: TextPaint) {
            super.updateDrawState(tp)
            tp.color = color
        }
    }

    private class HashtagSpan(color: Int, metadataTag: FeedTextSpan) : MetadataTagSpan(color, metadataTag)

    private class MentionSpan(color: Int, metadataTag: FeedTextSpan) : MetadataTagSpan(color, metadataTag)

    companion object {
        /**
         * Maps a symbol to its suggestion kind; any other character gives null.
         */
        private fun tokenType(char: Char) = when (char) {
            '@' -> FilterType.AT_MENTION
            '#' -> FilterType.HASH_TAG
            else -> null
        }

        /**
         * Checks that every character from start to end, both included, is a letter or digit,
         * walking from end down to start. An empty range, with end below start, counts as a word.
         * Example: "cat" over 0..2 is true, while "c t" fails at index 1.
         */
        private fun isWordBetween(sequence: CharSequence, start: Int, end: Int): Boolean {
            if (end < start) return true
            var i = end
            while (i <= end) {
                val char = sequence[i]
                if (char.isWhitespace() || !char.isLetterOrDigit()) {
                    return false
                }
                if (i == start) break
                i--
            }
            return true
        }

        /**
         * Checks the half-open range from start up to end, with end capped at the text length,
         * unlike isWordBetween, which includes its end. A start at or past the end of the text
         * gives false.
         */
        private fun containsWhitespace(
                text: CharSequence,
                start: Int,
                end: Int
        ): Boolean {
            if (start < text.length) {
                for (i in start..min(end, text.length).dec()) {
                    if (text[i].isWhitespace()) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Walks backward from index to startFrom, both included. It returns the first '#' it
         * meets, or the first '@' unless that '@' lies in a tag span, in which case the search
         * stops with -1. An index at or past the end of the text, or below startFrom, also gives
         * -1.
         */
        private fun findTriggerIndex(sequence: CharSequence, index: Int, startFrom: Int): Int {
            if (index >= sequence.length) return -1
            for (i in index downTo startFrom) {
                val candidate = sequence[i]
                when (candidate) {
                    '@' -> {
                        if (sequence is Spanned) {
                            val spans = sequence.getSpans(i, i.inc(), MetadataTagSpan::class.java)
                            if (spans.isNotEmpty()) {
                                return -1
                            }
                        }
                        return i
                    }
                    '#' -> {
                        return i
                    }
                }
            }
            return -1
        }
    }
}

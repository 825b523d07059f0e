/*
 * Base RecyclerView adapter for inline-comment suggestions. Subclasses give a row layout, a view
 * holder implementing Bindable and an optional empty-state message, while this class owns the
 * list, the view types, the diffing and the clicks. setSuggestions replaces the list through
 * DiffUtil and puts a single EmptySuggestion in place of an empty input, which getItemViewType
 * maps to a no-results row. That row shows a progress bar while setNoResultsShown is true; once it
 * is false, ProgressToggle reveals the title and message after a 500 ms delay.
 */
package me.welretor.ui.activityfeed.inline_comment.suggestions.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.activityfeed.inline_comment.suggestion.Suggestion

abstract class SuggestionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {

    companion object {
        /**
         * Shared by every adapter instance. setSuggestions copies its contents, so the adapter
         * never mutates it.
         */
        private val EMPTY_SUGGESTIONS = arrayListOf<Suggestion>(EmptySuggestion())
    }

    // The ordinal is used as the view type when creating the VH.
    private enum class ViewType {
        NO_RESULTS, RESULTS
    }

    /**
     * Forwarded to NoResultsViewHolder.isLoading on bind; true keeps the progress bar showing.
     */
    private var noResultsShown = false
    private val suggestions = mutableListOf<Suggestion>()
    private var clickListener: OnSuggestionClickListener? = null

    fun setClickListener(listener: OnSuggestionClickListener) {
        this.clickListener = listener
    }

    fun setNoResultsShown(shown: Boolean) {
        this.noResultsShown = shown
        // Only row 0 can be the placeholder, so only that row is rebound. With real results the
        // flag just waits for the next bind.
        if (suggestions.isNotEmpty() && suggestions[0]::class == EmptySuggestion::class) {
            notifyItemChanged(0)
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.NO_RESULTS.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(NoResultsViewHolder.noResultsLayout, parent, false)
            NoResultsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(getLayoutRes(), parent, false)
            // Every result row routes its clicks to onClick below; the no-results row gets no
            // listener.
            view.setOnClickListener(this)
            createViewHolder(view)
        }
    }

    abstract fun createViewHolder(view: View): RecyclerView.ViewHolder

    /**
     * @return the layoutRes for an Item row
     */
    @LayoutRes
    abstract fun getLayoutRes(): Int

    override fun getItemViewType(position: Int): Int {
        return if (suggestions[position] is EmptySuggestion) {
            ViewType.NO_RESULTS.ordinal
        } else {
            ViewType.RESULTS.ordinal
        }
    }

    /**
     * @return the message to display when no suggestions were found or null for none.
     */
    @StringRes
    abstract fun getEmptyMessageRes(): Int?

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ViewType.NO_RESULTS.ordinal) {
            val noResultsViewHolder = holder as NoResultsViewHolder
            noResultsViewHolder.setMessage(getEmptyMessageRes())
            noResultsViewHolder.isLoading = this.noResultsShown
        } else {
            // Unchecked cast: createViewHolder must return a Bindable that accepts the subclass's
            // suggestion type, or bind fails with a ClassCastException at runtime.
            val vh = holder as Bindable<Suggestion>
            vh.bind(suggestions[position])
        }
    }

    /**
     * @return Count of suggestions excluding the EmptySuggestion placeholder
     */
    fun getVisibleCount() = if (suggestions.size == 1 && suggestions[0] is EmptySuggestion) {
        0
    } else {
        suggestions.size
    }

    override fun getItemCount() = suggestions.size

    /**
     * Unchecked cast: the caller's T must match the stored type, or the failure surfaces where the
     * result is used.
     */
    fun <T : Suggestion> getSuggestion(position: Int): T = suggestions[position] as T

    fun setSuggestions(suggestions: List<Suggestion>) {
        val tempSuggestions = suggestions.ifEmpty { EMPTY_SUGGESTIONS }
        // The callback holds this.suggestions itself, so the diff must be computed before that
        // list is cleared. Move detection is off.
        val diffResult = DiffUtil.calculateDiff(SuggestionDiffCallback(this.suggestions, tempSuggestions), false)

        this.suggestions.clear()
        this.suggestions.addAll(tempSuggestions)

        // Dispatching after the swap keeps getItemCount consistent with the new list when
        // RecyclerView applies the updates.
        diffResult.dispatchUpdatesTo(this)
    }

    fun clearSuggestions() {
        // The count is read before clearing so that the removal range covers every old row.
        // Afterwards no placeholder exists until setSuggestions runs again.
        val count = itemCount
        suggestions.clear()
        notifyItemRangeRemoved(0, count)
    }

    interface OnSuggestionClickListener {
        fun onSuggestionClick(view: View)
    }

    interface Bindable<T> {
        fun bind(item: T)
    }

    private class SuggestionDiffCallback(private val old: List<Suggestion>,
                                         private val new: List<Suggestion>) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows with equal keys count as the same item. For example, old [a] and new [a'],
            // where a' has a's key but unequal contents, produce a change rather than a removal
            // plus an insertion.
            return (old[oldItemPosition].getKey()
                    == new[newItemPosition].getKey())
        }

        override fun getOldListSize(): Int = old.size

        override fun getNewListSize(): Int = new.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return (old[oldItemPosition] == new[newItemPosition])
        }
    }

    final override fun onClick(v: View) {
        // Subclass row layouts must give their root this id, otherwise clicks never reach the
        // listener.
        if (v.id == R.id.inlineCommentSuggestionItemRootView) {
            clickListener?.onSuggestionClick(v)
        }
    }


    private class NoResultsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {

            private var noResultsLayoutRes: Int = R.layout.no_suggestions_found
            val noResultsLayout: Int
                get() = noResultsLayoutRes
        }

        val titleView: View
        val secondaryTitleView: TextView
        val progressBar: View

        init {
            titleView = view.findViewById(R.id.title)
            secondaryTitleView = view.findViewById(R.id.secondary_title)
            progressBar = view.findViewById(R.id.progress_bar)
        }

        /**
         * Setting the flag, even to the same value, triggers the show/hide scheduling.
         */
        var isLoading = false
            set(value) {
                field = value
                progressToggle.schedule()
            }

        /**
         * Every bind starts in the loading state. A GONE message view for a null message stays
         * GONE, because ProgressToggle only toggles views that are not GONE.
         */
        fun setMessage(messageRes: Int?) {
            titleView.visibility = View.INVISIBLE
            when (messageRes) {
                null -> secondaryTitleView.visibility = View.GONE
                else -> {
                    secondaryTitleView.visibility = View.INVISIBLE
                    secondaryTitleView.setText(messageRes)
                }
            }
            progressBar.visibility = View.VISIBLE
        }

        private val progressToggle = ProgressToggle()

        inner class ProgressToggle : Runnable {
            // The no-argument Handler posts to the looper of the thread that constructs the
            // holder.
            private val handler = Handler()
            private var pending = false

            fun schedule() {
                // Trace: when the row is bound with loading false, the hide is posted. If loading
                // turns true within 500 ms, the post is cancelled and the progress view shows at
                // once. A second false while a post is pending is ignored.
                if (isLoading) {
                    // show immediately
                    pending = true // mark as pending so that run() does not return early
                    handler.removeCallbacks(this)
                    run()
                } else if (!pending) {
                    // hide after delay
                    pending = true
                    handler.postDelayed(this, 500)
                } else {
                    // already scheduled
                    return
                }
            }

            override fun run() {
                // run acts only after schedule has set pending. It reads isLoading when it runs,
                // so the state it applies is the latest one, not the one at scheduling.
                if (!pending) {
                    return
                }
                pending = false
                if (isLoading) {
                    titleView.visibility = View.INVISIBLE
                    if (secondaryTitleView.visibility != View.GONE) {
                        secondaryTitleView.visibility = View.INVISIBLE
                    }
                    progressBar.visibility = View.VISIBLE
                } else {
                    titleView.visibility = View.VISIBLE
                    if (secondaryTitleView.visibility != View.GONE) {
                        secondaryTitleView.visibility = View.VISIBLE
                    }
                    progressBar.visibility = View.INVISIBLE
                }
            }
        }
    }
}

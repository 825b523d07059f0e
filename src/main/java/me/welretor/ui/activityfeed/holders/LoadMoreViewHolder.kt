/*
 * Footer row that shows load progress or a retry button, depending on the paging state; a retry
 * tap calls the supplied callback.
 */
package me.welretor.ui.activityfeed.holders

import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.activityfeed.FeedLoadState

internal class LoadMoreViewHolder(itemView: View, retryCallback: () -> Unit) : RecyclerView.ViewHolder(itemView) {

  private val progressBar = itemView.findViewById<ProgressBar>(R.id.list_empty_progress_bar)
  private val retryButton = itemView.findViewById<View>(R.id.retry_button)

  init {
    retryButton.setOnClickListener { retryCallback() }
  }

  /**
   * A null state, or any state other than RUNNING or FAILED, hides both views; INVISIBLE keeps
   * their layout space.
   */
  fun bindState(state: FeedLoadState?) {
    progressBar.visibility = if (state == FeedLoadState.RUNNING) View.VISIBLE else View.INVISIBLE
    retryButton.visibility = if (state == FeedLoadState.FAILED) View.VISIBLE else View.INVISIBLE

  }

}

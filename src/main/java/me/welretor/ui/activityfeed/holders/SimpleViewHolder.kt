/*
 * Holder for rows that need no binding; it only applies the card theme when created.
 */
package me.welretor.ui.activityfeed.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import me.welretor.util.applyCardTheme

internal class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  init {
    itemView.applyCardTheme()
  }

}

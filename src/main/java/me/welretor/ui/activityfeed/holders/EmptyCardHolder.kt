/*
 * Empty view holder that binds no data to its row.
 */
package me.welretor.ui.activityfeed.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class EmptyCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

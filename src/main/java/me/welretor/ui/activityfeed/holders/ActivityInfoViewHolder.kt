/*
 * Holds a row whose layout contains an ActivityInfoView, looking the view up once at construction
 * so every bind reuses that reference.
 */
package me.welretor.ui.activityfeed.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

import me.welretor.kcwmh.walmartevents.R
import me.welretor.views.activityfeed.ActivityInfoView

class ActivityInfoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val infoView = itemView.findViewById(R.id.activity_list_item_info) as ActivityInfoView
}

/*
 * Holder whose item view must be a SurveysToCompleteCard, because the cast below fails otherwise.
 * bind passes the Activity2 item straight to that card.
 */
package me.welretor.ui.activityfeed.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import me.welretor.model.activityfeed.Activity2
import me.welretor.views.activityfeed.SurveysToCompleteCard

internal class SurveysToCompleteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val surveysCard: SurveysToCompleteCard = itemView as SurveysToCompleteCard
    fun bind(item: Activity2) {
        surveysCard.bind(item)
    }

}

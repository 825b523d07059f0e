/*
 * Holder whose item view must be an UpcomingSessionCard, because the cast fails otherwise. bind
 * passes the session and activity id directly to the card.
 */
package me.welretor.ui.activityfeed.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import me.welretor.ui.agenda.UpcomingSession
import me.welretor.views.activityfeed.UpcomingSessionCard

internal class UpcomingSessionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val upcomingCard: UpcomingSessionCard = itemView as UpcomingSessionCard
    fun bind(data: UpcomingSession, activityId: String) {
        upcomingCard.bind(data, activityId)
    }

}

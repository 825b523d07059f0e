/*
 * Shows a feed card for an upcoming session with start time, duration, name and optional location.
 * bind formats the time in the event's configured time zone when one is set, sends an impression
 * metric on every bind, and wires two taps: the whole card sends an action metric and opens item
 * details by id, while the view-session button, shown only when AgendaDetailsFlags is enabled,
 * opens item details with the activity id as well.
 */
package me.welretor.views.activityfeed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import me.welretor.analytics.MetricBuilder
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.agenda.UpcomingSession
import me.welretor.ui.agenda.details.AgendaDetailsFlags
import me.welretor.ui.phone.ItemDetailsFragmentActivity
import me.welretor.util.CloudConfigFileManager
import me.welretor.util.formatDurationTimeTo
import me.welretor.util.applyCardTheme

class UpcomingSessionCard(context: Context, set: AttributeSet?) : ConstraintLayout(context, set) {
    private val startTimeView: TextView
    private val durationView: TextView
    private val nameView: TextView
    private val locationView: TextView
    private val locationGroup: View
    private val viewSessionButton: View

    /**
     * One formatter per card; a time zone set by bind stays on it for later binds, and until then
     * it uses the device default, e.g. a 14:05 start shows as 2:05 PM in an English locale.
     */
    private val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_card_upcoming_session_content, this)
        startTimeView = findViewById(R.id.startTime)
        durationView = findViewById(R.id.sessionDuration)
        nameView = findViewById(R.id.sessionName)
        locationView = findViewById(R.id.location)
        locationGroup = findViewById(R.id.locationGroup)
        viewSessionButton = findViewById(R.id.viewSessionButton)
        applyCardTheme()
    }

    fun bind(upcomingSessions: UpcomingSession, activityId: String) {
        val config = CloudConfigFileManager.loadConfig(context)
        val timeZone = config.timeZone
        // An empty zone in the config leaves the formatter unchanged; an unknown ID makes
        // TimeZone.getTimeZone return GMT.
        if (timeZone.isNotEmpty()) {
            timeFormat.timeZone = TimeZone.getTimeZone(timeZone)
        }
        // Only the first part of the pair returned by formatDurationTimeTo is shown.
        durationView.text = upcomingSessions.startTime.formatDurationTimeTo(context, upcomingSessions.endTime).first
        startTimeView.text = timeFormat.format(upcomingSessions.startTime)
        // Whitespace-only locations count as blank and hide the whole location group.
        val hasLocation = upcomingSessions.location.isNotBlank()
        if (hasLocation) {
            locationGroup.visibility = VISIBLE
            locationView.text = upcomingSessions.location
        } else {
            locationGroup.visibility = GONE
        }
        nameView.text = upcomingSessions.name
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("upcomingSession")
                .withProperty("ItemId", upcomingSessions.id)
                .send()
        // Rebinding replaces this listener, so a tap opens the session from the latest bind.
        setOnClickListener {
            MetricBuilder.create()
                    .withMetricType("action")
                    .withIdentifier("upcomingSessionButton")
                    .withProperty("ItemId", upcomingSessions.id)
                    .withProperty("View", "activities")
                    .send()
            val intent = ItemDetailsFragmentActivity.newIntent(upcomingSessions.id, context)
            context.startActivity(intent)
        }
        viewSessionButton.visibility = if (AgendaDetailsFlags.isEnabled()) VISIBLE else GONE
        viewSessionButton.setOnClickListener {
            val intent = ItemDetailsFragmentActivity.newIntent(context, upcomingSessions.id, activityId)
            ContextCompat.startActivity(context, intent, null)
        }
    }
}

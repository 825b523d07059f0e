package me.welretor.events

import org.greenrobot.eventbus.EventBus

/**
 * Posted when an event has been selected
 *  @param selectedEventId selected event id
 *  @param hasEventChanged did event get switched
 */
data class EventSelectedEvent(val selectedEventId: String, val hasEventChanged: Boolean) {
    companion object Poster {
        /**
         * Subscribers can use hasEventChanged to skip work when the same event is picked again.
         */
        fun post(selectedEventId: String, hasEventChanged: Boolean) {
            EventBus.getDefault().post(EventSelectedEvent(selectedEventId, hasEventChanged))
        }
    }
}

/*
 * A signal-only event; post sends a new instance to the default EventBus.
 */
package me.welretor.events

import org.greenrobot.eventbus.EventBus

/**
 * Event without a payload
 */
class PlainEvent {
    companion object Poster {
        fun post() = EventBus.getDefault().post(PlainEvent())
    }
}

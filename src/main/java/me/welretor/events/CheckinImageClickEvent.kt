/*
 * Wraps an image URL in an event and posts it on the default EventBus.
 */
package me.welretor.events

import org.greenrobot.eventbus.EventBus

data class CheckinImageClickEvent(val imageUrl: String) {

    companion object Poster {

        @JvmStatic
        fun post(imageUrl: String) {
            EventBus.getDefault().post(CheckinImageClickEvent(imageUrl))
        }

    }
}

/*
 * Posts a boolean on the default EventBus; the permanent argument of post becomes the event's
 * isPermanent field.
 */
package me.welretor.events

import org.greenrobot.eventbus.EventBus

data class DismissLandingPageEvent(val isPermanent: Boolean) {

    companion object Poster {

        fun post(permanent: Boolean) {
            EventBus.getDefault().post(DismissLandingPageEvent(permanent))
        }
    }
}

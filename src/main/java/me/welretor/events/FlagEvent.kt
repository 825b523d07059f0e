package me.welretor.events

import org.greenrobot.eventbus.EventBus

/**
 * Event that has a flag
 */
class FlagEvent(val flag: Boolean) {
    companion object Poster {
        /**
         * Non-sticky, so a late subscriber never sees this flag.
         */
        fun post(flag: Boolean) {
            EventBus.getDefault().post(FlagEvent(flag))
        }
    }
}

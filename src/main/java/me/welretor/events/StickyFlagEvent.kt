package me.welretor.events

import org.greenrobot.eventbus.EventBus

/**
 * Event that has a flag, posted as sticky
 */
class StickyFlagEvent(val flag: Boolean) {
    companion object Poster {
        fun post(flag: Boolean) {
            // Posted as sticky, so the last flag is kept and delivered to subscribers that
            // register later.
            EventBus.getDefault().postSticky(StickyFlagEvent(flag))
        }
    }
}

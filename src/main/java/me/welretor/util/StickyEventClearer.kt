package me.welretor.util

import org.greenrobot.eventbus.EventBus

/**
 * Drops the sticky events on the default bus, e.g. the PIN check result once it has been read.
 */
object StickyEventClearer {

    /**
     * Removes every sticky event of every type, not only the PIN result.
     */
    fun clearStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents()
    }
}

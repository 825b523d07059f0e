package me.welretor.events

import org.greenrobot.eventbus.EventBus

/**
 * Event carrying its sender and a user id
 */
class UserEvent(val sender: Any, val userId: String) {
    companion object Poster {
        /**
         * The sender lets a subscriber ignore events it posted itself.
         */
        fun post(sender: Any, userId: String) = EventBus.getDefault().post(UserEvent(sender, userId))
    }
}

/*
 * Sends an activity id to default EventBus subscribers; each call to post creates a new event
 * instance.
 */
package me.welretor.events

import org.greenrobot.eventbus.EventBus

data class DeleteCommentEvent(val activityId: String) {

    companion object Poster {

        fun post(activityId: String) {
            EventBus.getDefault().post(DeleteCommentEvent(activityId))
        }

    }
}

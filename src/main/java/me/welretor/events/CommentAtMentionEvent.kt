/*
 * Posts an activity id together with a comment on the default EventBus, non-sticky, so only
 * subscribers registered at posting time receive it.
 */
package me.welretor.events

import me.welretor.model.CheckinComment
import org.greenrobot.eventbus.EventBus

data class CommentAtMentionEvent(val activityId: String, val comment: CheckinComment) {
    companion object Poster {
        fun post(activityId: String, comment: CheckinComment) {
            EventBus.getDefault().post(CommentAtMentionEvent(activityId, comment))
        }
    }
}

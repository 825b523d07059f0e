/*
 * Carries one boolean to EventBus subscribers; post wraps it in a new event on the default bus,
 * without making it sticky.
 */
package me.welretor.events

import org.greenrobot.eventbus.EventBus

data class PromptUserBeforeClosingInlineCommentingDialogEvent(val dismissLosingChanges: Boolean) {
    companion object Poster {
        fun post(dismissLosingChanges: Boolean) {
            EventBus.getDefault().post(PromptUserBeforeClosingInlineCommentingDialogEvent(dismissLosingChanges))
        }
    }
}

package me.welretor.ui.util

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.google.gson.JsonParseException
import me.welretor.AppPreferences
import me.welretor.activity.PushNotificationHandlerActivity
import me.welretor.api.impl.deeplink.DeepLinkRouter
import me.welretor.model.PushPayload
import me.welretor.notification.ChannelType
import me.welretor.notification.NotificationChannels
import me.welretor.util.Logger

/**
 * Turns a push payload, the JSON string the server sends, into a notification. Nothing is shown
 * for a payload that cannot be read, one without alert text, or one sent for another event than
 * the current one. A tap opens the payload's route through PushNotificationHandlerActivity, or the
 * app itself when there is no route.
 */
class PushNotificationHelper(private val context: Context, private val pushPayload: String?) {

    /**
     * Parsed once, on first use rather than in the constructor.
     */
    private val payload: PushPayload? by lazy { parse(pushPayload) }

    fun displayIfNeeded() {
        val push = payload ?: return
        val message = push.alertMessage
        if (message.isBlank()) {
            Logger.info(TAG, "push has no alert text")
            return
        }
        if (!isForCurrentEvent(push)) {
            Logger.info(TAG, "push is for another event")
            return
        }
        display(push, message)
    }

    /**
     * A push without an application id is shown whatever the current event is.
     */
    private fun isForCurrentEvent(push: PushPayload): Boolean {
        val applicationId = push.applicationId
        if (applicationId.isNullOrBlank()) {
            return true
        }
        val eventId = AppPreferences.getEventId(context)
        // With no event stored every push is shown. Ids compare ignoring case, so "ABC" matches
        // "abc".
        return eventId.isNullOrBlank() || applicationId.equals(eventId, ignoreCase = true)
    }

    private fun display(push: PushPayload, message: String) {
        // Messages from other users go to the social channel, everything else to the general one.
        val channel = if (!push.roomId.isNullOrBlank() || !push.fromUserId.isNullOrBlank()) ChannelType.SOCIAL_ACTIVITY else ChannelType.GENERAL
        // Without a title the app's label is used.
        val title = push.title ?: context.applicationInfo.loadLabel(context.packageManager).toString()
        val notification = NotificationChannels.getInstance().createBuilder(channel)
            .setSmallIcon(context.applicationInfo.icon)
            .setColor(UiUtils.getActionBarColor(context))
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .setContentIntent(createContentIntent(push))
            .build()

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The same route replaces its earlier notification instead of stacking a second one.
        manager.notify((push.route ?: message).hashCode(), notification)
    }

    private fun createContentIntent(push: PushPayload): PendingIntent {
        val route = push.route
        val target = if (!route.isNullOrBlank()) {
            // When the router gives no intent, the app's launch intent is used, and failing that
            // an empty Intent.
            DeepLinkRouter.createIntent(route, context, push.applicationId)
        } else {
            null
        } ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent()
        // Needed to start an activity from a context that may not be an activity.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Same source as the notification id, so each route keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes a matching one instead of adding another.
        val requestCode = (route ?: push.alertMessage).hashCode()
        // A mutability flag is required from Android 12 on.
        val targetIntent = PendingIntent.getActivity(context, requestCode, target,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // The handler activity sends the target on, or holds it while onboarding finishes.
        val handler = Intent(context, PushNotificationHandlerActivity::class.java)
        handler.putExtra("PUSH_NOTIFICATION_INTENT_ARG", targetIntent)
        return PendingIntent.getActivity(context.applicationContext, requestCode, handler,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        private const val TAG = "PushNotificationHelper"

        private fun parse(pushPayload: String?): PushPayload? {
            // A null or blank payload yields no notification and logs nothing.
            if (pushPayload.isNullOrBlank()) {
                return null
            }
            return try {
                Gson().fromJson(pushPayload, PushPayload::class.java)
            } catch (e: JsonParseException) {
                Logger.error(TAG, "push payload is not valid", e)
                null
            }
        }
    }
}

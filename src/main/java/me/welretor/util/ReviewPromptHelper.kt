package me.welretor.util

import android.content.Context
import me.welretor.AppPreferences

object ReviewPromptHelper {

  /**
   * Returns true when the session timeout is enabled and the time elapsed since
   * [me.welretor.AppPreferences.getLastUserInteractionTime] has reached
   * [me.welretor.AppPreferences.getSessionTimeoutExpirationMillis] or is negative.
   */
  fun hasSessionTimedOut(context: Context): Boolean {
    if (AppPreferences.hasSessionTimeout(context)) {
      val lastUserInteraction = AppPreferences.getLastUserInteractionTime(context)
      // -1 means no interaction was recorded, so the session has not timed out.
      if (lastUserInteraction != -1L) {
        val currentTime = System.currentTimeMillis() - lastUserInteraction
        // A negative elapsed time, such as after the clock was moved back, counts as expired.
        if (currentTime >= AppPreferences.getSessionTimeoutExpirationMillis(context) || currentTime < 0) {
          return true
        }
      }
    }
    return false
  }
}

/*
 * Handles a push-notification tap by firing the PendingIntent carried in the extras. It falls back
 * to onboarding when that extra is missing or was cancelled. When the database is not ready, it
 * opens onboarding instead and hands the PendingIntent on under the same extra key. The activity
 * shows no UI of its own and finishes immediately after dispatching.
 */
package me.welretor.activity

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import me.welretor.WelreTorApplication
import me.welretor.ui.onboarding.OnBoardingFlowActivity
import me.welretor.util.session.SessionAware

class PushNotificationHandlerActivity : AppCompatActivity(), SessionAware {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (WelreTorApplication.isDatabaseReady()) {
            when (val intent = getPendingIntentExtra()) {
                null -> startOnboardingFlow()
                else -> try {
                    // A cancelled PendingIntent throws CanceledException, which falls through to
                    // onboarding.
                    intent.send()
                } catch (e: PendingIntent.CanceledException) {
                    startOnboardingFlow()
                }
            }
        } else {
            startOnboardingFlow { it.putExtra("PUSH_NOTIFICATION_INTENT_ARG", getPendingIntentExtra()) }
        }

        // super.onCreate runs after dispatch, and the following finish closes this activity in
        // every branch.
        super.onCreate(savedInstanceState)

        finish()
    }

    /**
     * The optional function can add extras to the onboarding intent before it is started.
     */
    private fun startOnboardingFlow(addAdditionalDataFunction: ((Intent) -> Unit)? = null) {
        startActivity(OnBoardingFlowActivity.createIntent(this, false).apply {
            addAdditionalDataFunction?.invoke(this)
        })
    }

    private fun getPendingIntentExtra(): PendingIntent? {
        // The safe cast yields null when the extra is absent or is some other Parcelable.
        return intent.getParcelableExtra<Parcelable>("PUSH_NOTIFICATION_INTENT_ARG") as? PendingIntent
    }
}

/*
 * Runs the biometric check for the session-timeout screen and shows only a splash layout while it
 * runs. Once the activity is created, the fragment registers itself as the listener of the
 * BiometricAuthActivity and starts authentication. On success it records the user's interaction
 * time, posts a sticky flag, and finishes the host with RESULT_OK. On error or cancel it calls
 * showVerifyPinFragment on SessionTimeoutConfirmationPinActivity. The host must be castable to
 * both activity types, or these casts throw.
 */
package me.welretor.ui.session_timeout_pin.verify_pin

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import me.welretor.StateManager
import me.welretor.events.StickyFlagEvent
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.session_timeout_pin.BiometricAuthActivity
import me.welretor.ui.session_timeout_pin.BiometricAuthActivity.BiometricAuthListener

class VerifyPinWithBiometricsFragment : Fragment(), BiometricAuthListener{

    companion object {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.generic_splashy_screen_layout, container, false)
    }

    /**
     * The listener is registered before authentication starts, so that callbacks from the
     * authentication reach this fragment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Set the listener in the activity
        (activity as BiometricAuthActivity).setAuthListener(this)

        // Start the authentication
        (activity as BiometricAuthActivity).startAuthentication()
    }

    private fun sendResult(
        success: Boolean = false
    ) {
        (activity as SessionTimeoutConfirmationPinActivity).showVerifyPinFragment(success)
    }

    private fun onPinVerified() {
        // context!! throws if the fragment is detached by the time this callback arrives.
        StateManager.updateLastUserInteractionTime(context!!)
        StickyFlagEvent.post(true)
        activity?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onAuthError(errorCode: Int, errorString: CharSequence) {
        // Shows the error text and then passes true to the host's PIN screen, whereas a cancel
        // passes the default false.
        Toast.makeText(activity!!, errorString.toString(), Toast.LENGTH_SHORT).show()
        sendResult(true)
    }

    override fun onAuthSucceeded() {
        onPinVerified()
    }

    override fun onAuthCancelled() {
        sendResult()
    }
}

/*
 * Hosts the session-timeout pin check in one fragment container. On first creation it shows the
 * biometric fragment when biometrics are enabled and supported, and the pin-entry fragment
 * otherwise. showVerifyPinFragment lets the container switch to pin entry later with a slide
 * animation. Back presses never close the screen. They only cancel authentication while the
 * fragment tagged "VerifyPinWithBiometricsFragment" is resumed.
 */
package me.welretor.ui.session_timeout_pin.verify_pin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import me.welretor.AppPreferences
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.session_timeout_pin.BiometricAuthActivity
import me.welretor.util.BiometricSupport
import me.welretor.util.session.SessionAware

class SessionTimeoutConfirmationPinActivity : BiometricAuthActivity(), SessionAware {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_fragment_layout)

        // After recreation the fragment manager restores the existing fragment, so adding again
        // would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                if (AppPreferences.isBiometricAuthEnabled(this@SessionTimeoutConfirmationPinActivity) &&
                        BiometricSupport.isBiometricOrFingerprintAvailable(this@SessionTimeoutConfirmationPinActivity)) {
                    add(R.id.generic_fragment, VerifyPinWithBiometricsFragment(), "VerifyPinWithBiometricsFragment")
                } else {
                    // Passes true so this pin screen hides its biometric unlock button.
                    add(R.id.generic_fragment, VerifyPinFragment.newInstance(true))
                }
                commit()
            }
        }
    }

    fun showVerifyPinFragment(hideUnlockButton: Boolean) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
                .replace(R.id.generic_fragment, VerifyPinFragment.newInstance(hideUnlockButton))
                .commit()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("VerifyPinWithBiometricsFragment")
        if (fragment != null && fragment.isResumed) {
            cancelAuthentication()
        }
    }

    companion object {
        /**
         * Returns an intent for starting the [SessionTimeoutConfirmationPinActivity]
         *
         * @param context Context for creating the intent.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, SessionTimeoutConfirmationPinActivity::class.java)
            // Brings an existing instance of this activity to the front instead of stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            return intent
        }
    }

}

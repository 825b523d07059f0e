/*
 * Hosts PIN creation in one fragment container, starting with SetupPinFragment.
 * offerBiometricSetup then slides in the biometric setup screen, or ends the activity with
 * RESULT_OK when biometrics are unavailable. The prompt title comes from the overridden
 * getTitleRes.
 */
package me.welretor.ui.session_timeout_pin.create_pin

import android.app.Activity
import android.os.Bundle
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.session_timeout_pin.BiometricAuthActivity
import me.welretor.util.BiometricSupport

class CreatePinActivity : BiometricAuthActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_fragment_layout)
        // After recreation, the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.generic_fragment, SetupPinFragment())
                    .commit()
        }
    }

    override fun getTitleRes() = R.string.Verify_Identity

    // The back button is ignored while setting up the PIN.
    override fun onBackPressed() { }

    fun offerBiometricSetup() {
        if (BiometricSupport.isBiometricOrFingerprintAvailable(this)) {
            showBiometricSetup()
        } else {
            // Without biometrics, PIN setup alone counts as complete.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun showBiometricSetup() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
            .replace(R.id.generic_fragment, SetupBiometricAuthFragment())
            .commit()
    }

}

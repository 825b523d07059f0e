/*
 * Offers biometric sign-in after a PIN is created. On first creation it asks yes or no in a dialog
 * that calls back through its target fragment. Yes registers this fragment as the host activity's
 * listener and starts the prompt. Success saves the enabled flag; cancel or no finishes the
 * activity right away. An error first shows a dialog whose OK button finishes it. Every path ends
 * with RESULT_OK, and the host must be a BiometricAuthActivity.
 */
package me.welretor.ui.session_timeout_pin.create_pin

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import me.welretor.AppPreferences
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.session_timeout_pin.BiometricAuthActivity
import me.welretor.ui.session_timeout_pin.BiometricAuthActivity.BiometricAuthListener

@TargetApi(Build.VERSION_CODES.M)
class SetupBiometricAuthFragment : Fragment(), BiometricAuthListener {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.generic_splashy_screen_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // After recreation, the fragment manager restores the dialog that is already shown, so it
        // is created only once.
        if (savedInstanceState == null) {
            val dialog = BiometricSetupPromptDialog()
            dialog.setTargetFragment(this, 0)
            dialog.show(fragmentManager!!, "BiometricSetupPromptDialog")
        }
    }

    /**
     * The listener must be set first, because startAuthentication may report onAuthError at once
     * when no prompt could be created.
     */
    fun enableBiometricAuth() {
        (activity as BiometricAuthActivity).setAuthListener(this)
        (activity as BiometricAuthActivity).startAuthentication()
    }

    /**
     * Also used after success and after errors, so the activity always closes with RESULT_OK.
     */
    fun skipBiometricSetup() {
        val createPinActivity = activity!!
        createPinActivity.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * The dialog targets this fragment so its OK button can reach skipBiometricSetup.
     */
    private fun showSetupUnsuccessfulDialog() {
        val dialog = SetupUnsuccessfulDialog()
        dialog.setTargetFragment(this, 0)
        dialog.show(fragmentManager!!, "SetupUnsuccessfulDialog")
    }

    override fun onAuthError(errorCode: Int, errorString: CharSequence) {
        // All errors are treated alike.
        showSetupUnsuccessfulDialog()
    }

    override fun onAuthSucceeded() {
        val createPinActivity = activity!!
        // Saved before the activity finishes.
        AppPreferences.setBiometricAuthEnabled(createPinActivity, true)
        skipBiometricSetup()
    }

    override fun onAuthCancelled() {
        skipBiometricSetup()
    }

    /**
     * The user must pick yes or no. Each button dismisses the dialog before calling the target
     * fragment.
     */
    class BiometricSetupPromptDialog : DialogFragment() {
        companion object {}

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            isCancelable = false
            return AlertDialog.Builder(activity!!)
                    .setMessage(R.string.would_you_like_to_use_biometric_auth)
                    .setPositiveButton(R.string.yes) { dialog, which ->
                        dismiss()
                        (targetFragment as SetupBiometricAuthFragment).enableBiometricAuth()
                    }
                    .setNegativeButton(R.string.no) { dialog, which ->
                        dismiss()
                        (targetFragment as SetupBiometricAuthFragment).skipBiometricSetup()
                    }
                    .setCancelable(false)
                    .create()
        }
    }

    /**
     * Can only be closed with OK, which ends setup without biometrics.
     */
    class SetupUnsuccessfulDialog : DialogFragment() {
        companion object {}

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            isCancelable = false
            return AlertDialog.Builder(activity!!)
                    .setMessage(R.string.bio_auth_setup_unsuccessful_message)
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        dismiss()
                        (targetFragment as SetupBiometricAuthFragment).skipBiometricSetup()
                    }
                    .setCancelable(false)
                    .create()
        }
    }
}

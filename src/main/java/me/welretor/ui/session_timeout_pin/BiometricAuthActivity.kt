package me.welretor.ui.session_timeout_pin

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import me.welretor.kcwmh.walmartevents.R
import me.welretor.util.BiometricSupport
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/**
 * Base activity that shows a biometric prompt and reports its outcome to a listener.
 */
@TargetApi(Build.VERSION_CODES.M)
abstract class BiometricAuthActivity : AppCompatActivity() {

    private var biometricPrompt: BiometricPrompt? = null
    // Set once an authentication error has been handled (or authentication was cancelled), so
    // that further onAuthenticationError callbacks are processed only once.
    private var authInProgress = false
    private var authListener: WeakReference<BiometricAuthListener>? = null
    /**
     * Set when the prompt was cancelled while the activity was not in the foreground; the prompt
     * is retried in onPostResume.
     */
    private var pendingAuth: Boolean = false
    /**
     * True between onPostResume and onPause, i.e. while a prompt can be shown.
     */
    private var resumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ensureBiometricPrompt()
    }

    // Called when the activity comes back to foreground. This is when we start the authentication
    // process if it was pending.
    override fun onPostResume() {
        super.onPostResume()
        resumed = true
        if (pendingAuth) {
            pendingAuth = false
            startAuthentication()
        }
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    /**
     * Shows a biometric authentication prompt, or reports an error to the listener if the prompt
     * could not be created.
     */
    fun startAuthentication() {
        // Re-arms error handling so the first error of this new attempt is delivered.
        authInProgress = false
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(getTitleRes()))
            .setNegativeButtonText(getString(R.string.cancel))
            .build()

        ensureBiometricPrompt()
        // When no prompt exists (biometrics unavailable), the listener receives ERROR_CANCELED
        // with an initialisation message instead of a prompt.
        biometricPrompt?.authenticate(promptInfo) ?:
        authListener?.get()?.onAuthError(BiometricPrompt.ERROR_CANCELED,
            getString(R.string.failed_to_initialize_biometric_prompt))
    }

    private fun ensureBiometricPrompt() {
        // Created at most once, and only when the device supports biometrics or fingerprint.
        if (biometricPrompt == null && BiometricSupport.isBiometricOrFingerprintAvailable(this)) {
            biometricPrompt = BiometricPrompt(
                this,
                // Runs the prompt's callbacks on the UI thread.
                Executor { command -> runOnUiThread { command.run() } },
                AuthCallback()
            )
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        biometricPrompt?.cancelAuthentication()
    }

    protected fun cancelAuthentication() {
        // Set before cancelling so the ERROR_CANCELED callback triggered by the cancel is ignored
        // and the listener hears only onAuthCancelled.
        authInProgress = true
        biometricPrompt?.cancelAuthentication()
        authListener?.get()?.onAuthCancelled()
    }

    fun setAuthListener(listener: BiometricAuthListener) {
        authListener = WeakReference(listener)
    }

    /**
     * Title of the prompt; subclasses can provide their own.
     */
    @StringRes
    open fun getTitleRes(): Int = R.string.biometric_authentication_dialog_title


    interface BiometricAuthListener {
        fun onAuthSucceeded()
        fun onAuthError(errorCode: Int, errorString: CharSequence)
        fun onAuthCancelled()
    }

    private inner class AuthCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            if (authInProgress) {
                return
            }
            authInProgress = true
            when (errorCode) {
                BiometricPrompt.ERROR_CANCELED -> {
                    // A system cancel while paused is not reported; the prompt is reshown on
                    // resume instead.
                    if (resumed) {
                        authListener?.get()?.onAuthCancelled()
                    } else {
                        // If we are not resumed the activity is not visible and we can't bring the
                        // prompt up.
                        // Set the flag for it to be shown on activity resume.
                        pendingAuth = true
                    }
                }
                BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                    authListener?.get()?.onAuthCancelled()
                }
                // Any error code not listed here is silently dropped, yet still marks the attempt
                // as handled.
                BiometricPrompt.ERROR_UNABLE_TO_PROCESS, BiometricPrompt.ERROR_HW_UNAVAILABLE,
                BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_NO_BIOMETRICS,
                BiometricPrompt.ERROR_NO_SPACE, BiometricPrompt.ERROR_VENDOR,
                BiometricPrompt.ERROR_LOCKOUT_PERMANENT,
                BiometricPrompt.ERROR_HW_NOT_PRESENT, BiometricPrompt.ERROR_TIMEOUT -> {
                    authListener?.get()?.onAuthError(errorCode, errString)
                }
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            authListener?.get()?.onAuthSucceeded()
        }
    }
}

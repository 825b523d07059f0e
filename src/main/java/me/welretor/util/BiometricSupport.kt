package me.welretor.util

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.os.Build
import androidx.core.hardware.fingerprint.FingerprintManagerCompat

/**
 * Reports whether the device can use biometric or fingerprint authentication, trying the platform
 * check first and falling back to the support-library fingerprint manager.
 */
object BiometricSupport {

    fun isBiometricOrFingerprintAvailable(context: Context): Boolean =
        hasBiometricSupport(context) || hasFingerprintSupport(context)

    /**
     * Api >= 28 but < 29: check for FEATURE_FINGERPRINT
     * Api >= 29: check using BiometricManager
     */
    private fun hasBiometricSupport(context: Context): Boolean
        = if (Build.VERSION.SDK_INT >= 29) {
            // A missing BiometricManager service yields null, which never equals
            // BIOMETRIC_SUCCESS, so this branch returns false.
            context.getSystemService(BiometricManager::class.java)?.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        } else {
            Build.VERSION.SDK_INT >= 28
                    && context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
        }

    private fun hasFingerprintSupport(context: Context): Boolean = FingerprintManagerCompat.from(context).run {
        // Requires both detected hardware and at least one enrolled fingerprint.
        hasEnrolledFingerprints() && isHardwareDetected
    }
}

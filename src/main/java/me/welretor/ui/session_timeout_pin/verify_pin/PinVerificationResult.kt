/*
 * Outcome of loading the stored pin: a nullable value, or cancelled.
 */
package me.welretor.ui.session_timeout_pin.verify_pin

sealed class PinVerificationResult {
    data class Finished(val result: String?) : PinVerificationResult()
    object Cancelled : PinVerificationResult()
}

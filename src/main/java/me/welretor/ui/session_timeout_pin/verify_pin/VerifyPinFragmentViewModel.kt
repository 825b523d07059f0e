/*
 * Loads the stored session-timeout PIN off the main thread and exposes it as LiveData.
 * Constructing the view model creates PinLiveData, which at once sets Cancelled as its value. It
 * then reads the encrypted key and the encrypted PIN from StateManager on the IO dispatcher. It
 * decrypts the key with the keystore alias "session_timeout_pin" and uses that key to decrypt the
 * PIN. Finally it emits Finished with the PIN, or with null when any piece is missing or any step
 * throws.
 */
package me.welretor.ui.session_timeout_pin.verify_pin

import android.app.Application
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.StateManager
import me.welretor.security.KeyStoreManager
import me.welretor.security.RsaCipher
import me.welretor.util.CoroutineViewModel

class VerifyPinFragmentViewModel(application: Application) : CoroutineViewModel(application) {
    /**
     * Loading starts as soon as this view model is constructed and runs in the view model's own
     * coroutine scope.
     */
    val pinLiveData: LiveData<PinVerificationResult> =
        PinLiveData(application, this)


    private class PinLiveData(
        private val context: Application,
        scope: CoroutineScope
    ) : LiveData<PinVerificationResult>() {

        init {
            scope.launch {
                // Observers first see Cancelled, and Finished replaces it once the IO block
                // returns.
                updateValue(PinVerificationResult.Cancelled)
                val pin = withContext(Dispatchers.IO) {
                    try {
                        val keyStoreManager = KeyStoreManager(context)

                        val containsTimeoutEncryptedKey =
                            StateManager.getSessionTimeoutPinKey(context) != null

                        val encryptedTimeoutPin =
                            StateManager.getSessionTimeoutPin(context)

                        if (keyStoreManager.hasKey("session_timeout_pin")
                            && containsTimeoutEncryptedKey && encryptedTimeoutPin != null
                        ) {
                            // If the keystore holds the alias and both the encrypted key and
                            // the encrypted Pin are stored, decrypt them and we got our Pin
                            val encryptedKey =
                                StateManager.getSessionTimeoutPinKey(context)!!
                            // The stored key is itself encrypted, so the keystore entry must
                            // unwrap it before it can decrypt the PIN.
                            val decryptedKey = keyStoreManager.decryptKey(
                                "session_timeout_pin",
                                encryptedKey
                            )

                            val rsaCipher =
                                RsaCipher("AES/ECB/PKCS5Padding")

                            rsaCipher.decrypt(encryptedTimeoutPin, decryptedKey)
                        } else {
                            // Otherwise, we have no Pin
                            null
                        }
                    } catch (e: Exception) {
                        // Keystore and cipher failures both end up as a null PIN, so observers
                        // cannot tell a failed decryption from a PIN that was never stored.
                        null
                    }
                }
                updateValue(PinVerificationResult.Finished(result = pin))
            }
        }

        private fun updateValue(pinVerificationResult: PinVerificationResult) {
            value = pinVerificationResult
        }
    }
}

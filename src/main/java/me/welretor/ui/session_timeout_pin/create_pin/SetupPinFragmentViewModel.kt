/*
 * Encrypts a PIN off the main thread and reports progress through LiveData: encryptPin posts
 * Loading, runs encryptWithPinKey on the IO dispatcher, then posts Complete with the result. The
 * key comes from a keystore entry under a fixed alias together with a wrapped copy kept by
 * StateManager. Both must exist for the key to be reused; otherwise a fresh wrapped key is
 * generated and saved.
 */
package me.welretor.ui.session_timeout_pin.create_pin

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.StateManager
import me.welretor.security.KeyStoreManager
import me.welretor.security.RsaCipher
import me.welretor.util.CoroutineViewModel
import java.security.Key

class SetupPinFragmentViewModel(application: Application) : CoroutineViewModel(application) {
    sealed class PinSetupState {
        object Loading : PinSetupState()
        data class Complete(val result: String?) : PinSetupState()
    }

    private val stateData = MutableLiveData<PinSetupState>()
    val state : LiveData<PinSetupState>
        get() = stateData

    fun encryptPin(pin : String) {
        // Loading is set before the coroutine starts, so observers always see it ahead of the
        // matching Complete.
        stateData.setValue(PinSetupState.Loading)
        launch {
            val result = withContext(Dispatchers.IO) {
                encryptWithPinKey(getApplication<Application>(), pin)
            }

            // A null result here means encryptWithPinKey caught an exception.
            stateData.setValue(PinSetupState.Complete(result))
        }
    }

    private fun encryptWithPinKey(context : Context, pin : String) : String? {
        try {
            val keyStoreManager = KeyStoreManager(context)
            val alias = "session_timeout_pin"
            val hasKey = keyStoreManager.hasKey(alias)
            val hasStoredKey = StateManager.getSessionTimeoutPinKey(context) != null
            val unwrappedKey : Key
            // If either piece is missing, for example a keystore entry with no stored wrapped key,
            // the entry is replaced and a new key is used.
            if (hasKey && hasStoredKey) {
                val wrappedKey = StateManager.getSessionTimeoutPinKey(context)!!
                unwrappedKey = keyStoreManager.decryptKey(alias, wrappedKey)
            } else {
                // no usable stored key: ditch the old key, if any, and make a new one
                if (hasKey) {
                    keyStoreManager.deleteKey(alias)
                }
                val wrappedKey = keyStoreManager.generateWrappedKey(alias)
                unwrappedKey = keyStoreManager.decryptKey(alias, wrappedKey)
                // Saved only after decryptKey succeeds, so a failed unwrap leaves nothing stored
                // and the next call generates again.
                StateManager.setSessionTimeoutPinKey(context, wrappedKey)
            }

            val rsaCipher = RsaCipher("AES/ECB/PKCS5Padding")
            return rsaCipher.encrypt(pin.toByteArray(), unwrappedKey)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }
}

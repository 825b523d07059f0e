/*
 * Fetches the Firebase instance-ID token through one nullable-string callback and reads the app's
 * version code as a Long. Token failures reach the caller as null, whether thrown when the lookup
 * starts or reported by the completed task.
 */
package me.welretor.fcm

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

object FcmHelper {

    fun requestToken(callback: (String?) -> (Unit)) {
        try {
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(TokenTaskListener(callback))
        } catch (ex: Exception) {
            // An exception thrown while starting the lookup is reported the same way as a failed
            // task, so callers only have to handle null.
            callback(null)
        }
    }

    private class TokenTaskListener(private val cb: (String?) -> (Unit)) :
        OnCompleteListener<InstanceIdResult> {

        override fun onComplete(tsk: Task<InstanceIdResult>) {
            // Null is passed both when the task failed and when it succeeded without a result,
            // which is why the result can be read with !! on the next line.
            if (tsk.isSuccessful && tsk.result != null) {
                cb(tsk.result!!.token)
            } else {
                cb(null)
            }
        }
    }

    @JvmStatic
    fun getVersionCode(context: Context): Long {
        try {
            val pInfo = context.getPackageManager().getPackageInfo(context.packageName, 0)
            return PackageInfoCompat.getLongVersionCode(pInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            // The checked lookup error is rethrown as an unchecked RuntimeException, with the
            // original kept as its cause.
            throw RuntimeException("Could not get package name: $e", e)
        }
    }
}

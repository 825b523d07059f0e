/*
 * Downloads the file at a given URL into the Downloads folder after asking for permission to write
 * to storage. create builds the holder and immediately requests the permission through
 * PermissionHelper with request code 3. A grant arrives either through onPermissionResult or
 * through the activity or fragment result methods. Each of these paths ends in enqueueDownload,
 * which hands the request to the system DownloadManager.
 */
package me.welretor.util

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.fragment.app.Fragment
import me.welretor.WelreTorApplication
import me.welretor.kcwmh.walmartevents.R
import me.welretor.ui.util.PermissionHelper
import me.welretor.util.auth.AuthProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SettingsHolder(private val fileUrl: String) : PermissionHelper.PermissionCallback {
    private var downloadId = -1L
    private var destinationPath: String? = null

    /**
     * Read in enqueueDownload; if it is still unset then, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var proxyHelper: AuthProvider

    init {

        // A blank URL is rejected before injection runs.
        if (fileUrl.isBlank())
            throw IllegalArgumentException("fileUrl cannot be empty")

        WelreTorApplication.getInstance().configuration.inject(this)
    }

    companion object {
        @JvmStatic
        fun create(fileUrl: String, fragment: Fragment): SettingsHolder {
            val holder = SettingsHolder(fileUrl)
            holder.requestStoragePermission(fragment)
            return holder
        }
    }

    /**
     * The request code is not checked, and the application context is used rather than an
     * activity.
     */
    override fun onPermissionResult(reqCode: Int) {
        val context: Context = WelreTorApplication.getInstance()
        startDownload(context)
    }

    fun onActivityPermissionResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        // Handles only request code 3 and returns true even on denial, so the caller treats the
        // result as consumed. A download starts only if the first result is a grant; an empty
        // result array counts as a denial.
        if (requestCode == 3) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload(activity)
            } else {
                Toast.makeText(activity, R.string.storage_permssion_denied, Toast.LENGTH_LONG).show()
            }
            return true
        }
        return false
    }

    fun onFragmentPermissionResult(fragment: Fragment, requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        // The fragment must be attached, since a null activity makes !! throw.
        return onActivityPermissionResult(fragment.activity!!, requestCode, permissions, grantResults)
    }

    fun requestStoragePermission(fragment: Fragment) {

        val activity = fragment.activity!!

        PermissionHelper.requestPermissions(
            hashMapOf(Pair(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(R.string.memory_card))),
            fragment,
            3,
            this,
            activity,
            activity.getString(R.string.request_save_file_permission)
        )
    }

    /**
     * The name is the current local time plus the extension taken from the last dot in the URL's last path segment.
     * Example: ".../a.pdf" at 3:04:05 PM on 02-01-2024 becomes "02-01-2024 03:04:05.pdf".
     */
    private fun buildFileName(fileName: String): String {
        val fileNameDateFormat = SimpleDateFormat(
            "MM-dd-yyyy hh:mm:ss",
            Locale.getDefault()
        )
        val localFileName = fileNameDateFormat.format(Calendar.getInstance().time)

        // Only a dot in the last path segment counts as the start of an extension.
        val lastSegment = Uri.parse(fileName).lastPathSegment ?: ""
        // lastIndexOf keeps only the final extension, and lastPathSegment excludes the query. So
        // /files/report.v2.pdf?x=1 yields .pdf, and a segment with no dot gives a name without an
        // extension.
        val finalFileName = if (lastSegment.contains(".")) localFileName + lastSegment.substring(lastSegment.lastIndexOf(".")) else localFileName
        return finalFileName
    }

    private fun startDownload(context: Context) {
        enqueueDownload(context, fileUrl)
    }

    // use DownloadManager to download the file
    private fun enqueueDownload(context: Context, fileUrlString: String) {

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(fileUrlString))

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        val fileName = buildFileName(fileUrlString)
        val destinationSubpath = Environment.DIRECTORY_DOWNLOADS + "/" + fileName
        // The file goes to Downloads under the external storage root; destinationPath keeps only
        // the part relative to that root.
        request.setDestinationUri(Uri.fromFile(File(Environment.getExternalStorageDirectory().toString() + "/" + destinationSubpath)))

        val appName = context.getString(R.string.app_name)

        request.setTitle(appName)
        request.setDescription(fileName)

        // An auth header is attached only for URLs that proxyHelper accepts, and only when it
        // supplies one as a name and value pair.
        if (proxyHelper.isTrustedUrl(fileUrlString)) {

            // add auth header
            val authHeader = proxyHelper.authHeader

            if (authHeader != null)
                request.addRequestHeader(authHeader.first, authHeader.second)
        }

        // downloadId stays -1 until enqueue returns the id of the queued download.
        downloadId = downloadManager.enqueue(request)
        destinationPath = destinationSubpath
    }
}

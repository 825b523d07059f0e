/*
 * Keeps a per-feed last-seen time in app preferences and reports failed network requests to
 * Sentry. updateLastSeenTime reads the stored time and scans the given activity groups. It writes
 * back a new time only when some group qualifies. The logging helpers wrap a request plus a status
 * code, response or exception in an Exception passed to SentryLogger.reportException.
 * logResponseCode funnels into logErrorResponse, which may read the response body through
 * readStream.
 */
package me.welretor.util

import android.content.Context
import com.android.volley.Request
import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import me.welretor.AppPreferences
import me.welretor.WelreTorApplication
import me.welretor.logging.SentryLogger
import me.welretor.model.activityfeed.ActivityGroup
import me.welretor.ui.activityfeed.ActivityFeedFragment.FeedType
import java.io.InputStream
import java.util.Calendar
import java.util.Date

object ApiUtils {
    /**
     * A stored value of -1 is treated as no saved time and becomes null, which lets
     * updateLastSeenTime accept any group that is not in the future.
     */
    private fun getLastSeenDate(context: Context, feedType: FeedType): Date? {
        val time = AppPreferences.getFeedModifiedSince(context, feedType)
        return if (time == -1L) null else Date(time)
    }

    @JvmStatic
    fun updateLastSeenTime(activityFeedGroupList: List<ActivityGroup>, feedType: FeedType) {
        val context = WelreTorApplication.getInstance() as Context
        val oldLastSeenDate = getLastSeenDate(context, feedType)
        val currentDate = Date(System.currentTimeMillis())
        var newLastSeenDate: Date? = null
        // Keeps the latest group update that is neither before the stored time nor after now,
        // shifted back 25 minutes. Example: stored 10:00, now 11:00, and groups at 10:10, 10:30
        // and 11:30 give candidates 9:45 and 10:05, so 10:05 is saved; the result can be earlier
        // than the old value.
        for (activityFeedGroup in activityFeedGroupList) {
            val activityFeedGroupUpdated = activityFeedGroup.updated
            if (activityFeedGroupUpdated != null &&
                (oldLastSeenDate == null || !activityFeedGroupUpdated.before(oldLastSeenDate)) &&
                !activityFeedGroupUpdated.after(currentDate)
            ) {
                val calendar = Calendar.getInstance()
                calendar.time = activityFeedGroupUpdated
                // Shift the updated date back by 25 minutes
                calendar.add(Calendar.MINUTE, -25)
                val lastSeenDate = calendar.time
                if (newLastSeenDate == null || lastSeenDate.compareTo(newLastSeenDate) > 0) {
                    newLastSeenDate = lastSeenDate
                }
            }
        }
        // With an empty list or no qualifying group, the stored time stays unchanged.
        if (newLastSeenDate != null) {
            AppPreferences.setFeedModifiedSince(context, feedType, newLastSeenDate.time)
        }
    }

    @JvmOverloads
    @JvmStatic
    fun logErrorResponse(request: Request<*>, statusCode: Int, response: InputStream? = null) {
        // Only -1 and 500 to 599 are reported; any other status code, such as a 4xx, is ignored.
        when {
            statusCode == -1 ->
                SentryLogger.reportException(Exception("[Api] invalid/null response for req [$request]"))
            statusCode in 500..599 ->
                SentryLogger.reportException(
                    Exception(
                        "[Api] status code: $statusCode for req [$request]," +
                                " Response body: [${if (response != null) readStream(response) else null}]"
                    )
                )
        }
    }

    @JvmOverloads
    @JvmStatic
    fun logRequestFailure(request: Request<*>, volleyError: NetworkResponse? = null, e: Exception) {
        if (volleyError == null) {
            SentryLogger.reportException(Exception("[Api] Exception raised for req [$request]", e))
        } else {
            SentryLogger.reportException(Exception("[Api] Exception raised for req [$request] with status code: ${volleyError.statusCode}", e))
        }
    }

    /**
     * Reports a status code the same way logErrorResponse does, for a response without a body.
     */
    @JvmStatic
    fun logResponseCode(request: Request<*>, statusCode: Int) {
        logErrorResponse(request, statusCode, null)
    }

    /**
     * Reports a request that failed without any response, e.g. on a timeout or no connection.
     */
    @JvmStatic
    fun logException(request: Request<*>, volleyError: VolleyError) {
        SentryLogger.reportException(Exception("[Api] Exception raised for req [$request]", volleyError))
    }

    /**
     * Sizes the buffer from available(), decodes with the platform default charset and returns
     * null if reading throws; the reset in finally runs on both paths.
     */
    private fun readStream(inputStream: InputStream): String? {
        inputStream.mark(0)
        return try {
            val output = ByteArray(inputStream.available())
            inputStream.read(output)
            String(output)
        } catch (e: Exception) {
            null
        } finally {
            inputStream.reset()
        }
    }
}

/*
 * Turns a downtime JSON document into user-facing notices. Its two parts are parsed independently,
 * so a failure in one is only logged and does not stop the other. For each notice that applies,
 * the message text is chosen by device language, posted on the default EventBus and shown as a
 * long Toast.
 */
package me.welretor.api.downtime;

import android.widget.Toast;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.events.EventId;
import me.welretor.events.Label;
import me.welretor.events.StringHolder;
import me.welretor.util.ClassNames;
import me.welretor.util.DateFormatter;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DowntimeNotice {

    private static final String TAG = ClassNames.getClassName(DowntimeNotice.class);

    /**
     * Any exception from parsing or showing a notice is caught and logged, so construction itself
     * never fails.
     */
    public DowntimeNotice(final JSONObject jsonObject) {
        try {
            parseUnexpectedDowntime(jsonObject);
        } catch (Exception ignore) {
            Logger.error(TAG, "Unable to parse Unexpected downtime");
        }
        try {
            parseExpectedDowntime(jsonObject);
        } catch (Exception ignore) {
            Logger.error(TAG, "Unable to parse expected downtime");
        }
    }

    private void parseUnexpectedDowntime(final JSONObject jsonObject) throws JSONException{
        // Requires UnExpectedDowntime.Android with Message and Status; a missing key throws
        // JSONException, which the constructor catches.
        final JSONObject unexpectedDowntimeMessage = jsonObject.getJSONObject("UnExpectedDowntime");
        final JSONObject android  = unexpectedDowntimeMessage.getJSONObject("Android");

        // The message is resolved before the status is checked, so a missing Message suppresses
        // the notice even for a status that would show nothing.
        final String message = getLocalizedMessage(android.getJSONObject("Message"));
        final String status = android.getString("Status");
        // Only the statuses "error" and "purge-all" produce a notice; any other status value does
        // nothing.
        if (StringUtils.equals(status, "error")) {
            showErrorDowntime(message);
        } else if (StringUtils.equals(status, "purge-all")) {
            showPurgeAll(message);
        }
    }

    private void parseExpectedDowntime(final JSONObject jsonObject) throws JSONException{
        final JSONObject expectedDownTime = jsonObject.getJSONObject("ExpectedDowntime");
        Date from, until;
        try {
            final String fromString = expectedDownTime.getJSONObject("DownPeriod").getString("From");
            from = DateFormatter.parse(fromString);
            final String untilString = expectedDownTime.getJSONObject("DownPeriod").getString("Until");
            until = DateFormatter.parse(untilString);
        } catch (ParseException ignored) {
            return;
        }

        final String message = getLocalizedMessage(expectedDownTime.getJSONObject("Message"));
        final Date now = new Date();
        // Both bounds are exclusive: with From 10:00 and Until 12:00, a current time of 11:00
        // shows the notice, but exactly 10:00 or 12:00 does not.
        if (now.after(from) && now.before(until)) {
            showExpectedDowntime(message);
        }
    }

    private String getLocalizedMessage(final JSONObject object) throws JSONException {
        // Default is always required, even when a language-specific entry exists; if Default is
        // missing, getString throws.
        final String defaultMessage = object.getString("Default");
        final String language = Locale.getDefault().getLanguage();
        // Picks the entry keyed by the device's language code, for example "de", and otherwise
        // falls back to Default.
        return object.has(language) ? object.getString(language) : defaultMessage;
    }

    private void showExpectedDowntime(final String message) {
        // Each kind of notice posts its own event type (EventId, StringHolder, Label), so
        // subscribers can tell the kinds apart.
        EventBus.getDefault().post(new EventId(message));
        Toast.makeText(WelreTorApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    private void showErrorDowntime(final String message) {
        EventBus.getDefault().post(new StringHolder(message));
        Toast.makeText(WelreTorApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    private void showPurgeAll(final String message) {
        EventBus.getDefault().post(new Label(message));
        Toast.makeText(WelreTorApplication.getInstance(), message, Toast.LENGTH_LONG).show();

    }
}

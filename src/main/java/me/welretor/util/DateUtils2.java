package me.welretor.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.ui.util.FeedUtils;

/**
 * Date formatting and day lookups for agenda, meeting and feed screens. Day strings are
 * "yyyy-MM-dd".
 */
public final class DateUtils2 {

    /**
     * The date formats the screens use; each formats in the device's time zone unless a zone is
     * given to formatInZone.
     */
    public enum DateFormatStyle {
        /** "2015-03-04" */
        YEAR_MONTH_DAY("yyyy-MM-dd"),
        /** "Wednesday, March 4" */
        DATE_MONTH_DAY_FORMAT("EEEE, MMMM d"),
        /** "Wed, Mar 4" */
        SHORT_DATE_MONTH_DAY_FORMAT("EEE, MMM d"),
        /** "10:20 AM" */
        TIME_FORMAT("h:mm a"),
        /** "2015-03-04T10:20:30Z", meant for the UTC zone */
        UTC_DATE_FORMAT("yyyy-MM-dd'T'HH:mm:ss'Z'");

        private final String pattern;

        DateFormatStyle(String pattern) {
            this.pattern = pattern;
        }

        /**
         * A new format for every call, because SimpleDateFormat is not thread-safe.
         */
        public String format(Date date) {
            return createFormat(null).format(date);
        }

        public Date parse(String text) throws ParseException {
            return createFormat(null).parse(text);
        }

        SimpleDateFormat createFormat(String timeZoneId) {
            // Machine-read forms keep ASCII digits and English names whatever the device locale.
            Locale locale = this == YEAR_MONTH_DAY || this == UTC_DATE_FORMAT ? Locale.US : Locale.getDefault();
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            // A null or empty id keeps the new format's default zone, which is the device's.
            if (timeZoneId != null && !timeZoneId.isEmpty()) {
                format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            }
            return format;
        }
    }

    private DateUtils2() {
    }

    public static boolean isInFuture(Date date) {
        // A null date counts as not in the future.
        return date != null && date.getTime() > System.currentTimeMillis();
    }

    /**
     * The date in the given style and time zone; an empty or null zone means the device's zone.
     */
    public static String formatInZone(DateFormatStyle style, Date date, String timeZoneId) {
        return style.createFormat(timeZoneId).format(date);
    }

    /**
     * "Wed, Mar 4, 10:00 AM - 11:00 AM" in the given zone; the day is repeated for the end when it
     * falls on another day.
     */
    public static String formatDateRangeInZone(Date start, Date end, String timeZoneId) {
        String startDay = formatInZone(DateFormatStyle.SHORT_DATE_MONTH_DAY_FORMAT, start, timeZoneId);
        String startTime = formatInZone(DateFormatStyle.TIME_FORMAT, start, timeZoneId);
        String endTime = formatInZone(DateFormatStyle.TIME_FORMAT, end, timeZoneId);
        // Days are compared in the target zone, so 23:00 to 01:00 counts as two days and shows
        // both.
        boolean sameDay = formatInZone(DateFormatStyle.YEAR_MONTH_DAY, start, timeZoneId)
                .equals(formatInZone(DateFormatStyle.YEAR_MONTH_DAY, end, timeZoneId));
        if (sameDay) {
            return startDay + ", " + startTime + " - " + endTime;
        }
        String endDay = formatInZone(DateFormatStyle.SHORT_DATE_MONTH_DAY_FORMAT, end, timeZoneId);
        return startDay + ", " + startTime + " - " + endDay + ", " + endTime;
    }

    public static String formatDateRange(Date start, Date end) {
        return formatDateRangeInZone(start, end, null);
    }

    /**
     * The time of day, e.g. "10:20 AM".
     */
    public static String formatTime(Date date) {
        return DateFormatStyle.TIME_FORMAT.format(date);
    }

    /**
     * How long ago or how far ahead the date is, e.g. "2 hours ago".
     */
    public static String getRelativeTimeString(Date date) {
        // Minutes are the smallest unit shown.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The time since the date in its largest unit, e.g. "5m", as the feed shows it.
     */
    public static String getShortTimeAgo(Date date) {
        return FeedUtils.formatTimeAgo(WelreTorApplication.getInstance(), date).getFirst();
    }

    /**
     * The time until the date in at most two units, e.g. "2h 5m", as the poll cards show it.
     */
    public static String getShortTimeUntil(Date date) {
        return PollDateFormatterKt.formatDurationTimeTo(new Date(), WelreTorApplication.getInstance(), date).getFirst();
    }

    public static Date parseDate(String day) throws ParseException {
        // Read in the device's zone, as midnight of that day.
        return DateFormatStyle.YEAR_MONTH_DAY.parse(day);
    }

    /**
     * The index of today's day string, or defaultIndex when today is not in the list.
     */
    public static int indexOfToday(List<String> days, int defaultIndex) {
        // Today is taken in the device's zone; it matches only entries in exact "yyyy-MM-dd" form.
        int index = days.indexOf(DateFormatStyle.YEAR_MONTH_DAY.format(new Date()));
        return index >= 0 ? index : defaultIndex;
    }

    /**
     * The index of the day closest to today, today itself when listed; unparsable days are
     * skipped, and 0 is returned when none can be read.
     */
    public static int indexOfClosestDate(List<String> days) {
        // Midnight today in the device's zone, the same zone parseDate reads the days in.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayMillis = today.getTimeInMillis();

        int closest = 0;
        long closestDistance = Long.MAX_VALUE;
        for (int i = 0; i < days.size(); i++) {
            try {
                // Past and future days count the same; on a tie the earlier index is kept, since
                // only a strictly smaller distance replaces it.
                long distance = Math.abs(parseDate(days.get(i)).getTime() - todayMillis);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = i;
                }
            } catch (ParseException | NullPointerException e) {
                Logger.warn("DateUtils2", "Unreadable day: " + days.get(i));
            }
        }
        return closest;
    }
}

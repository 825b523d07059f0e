package me.welretor.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server reads and writes them: ISO 8601 in UTC, e.g. "2015-03-04T10:20:30Z".
 */
public final class DateFormatter {

    /**
     * The Z is a literal, so the date must be formatted in UTC, as utcFormat does.
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * parse(String) stops at the end of the pattern and ignores what follows, so longer patterns
     * come first; otherwise a fraction or zone would be dropped.
     */
    private static final String[] PARSE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss"
    };

    public static String format(Date date) {
        return utcFormat(SERVER_FORMAT).format(date);
    }

    /**
     * Reads a timestamp with or without fraction and zone; one without a zone is read as UTC.
     */
    public static Date parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        for (String pattern : PARSE_FORMATS) {
            try {
                return utcFormat(pattern).parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new ParseException("Unparseable date: " + text, 0);
    }

    /**
     * A timestamp for display, in the device's locale and time zone.
     */
    public static String formatTimestamp(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /**
     * A new format for every call, because SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict, so an out-of-range field such as month 13 fails instead of rolling over.
        format.setLenient(false);
        return format;
    }
}

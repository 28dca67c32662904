package app.crawler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats dates with SimpleDateFormat patterns, in the JVM's time zone or a given one.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** The date in the pattern (trimmed), in the JVM's time zone. */
    public static String format(Date date, String pattern) {
        return format(date, pattern, TimeZone.getDefault());
    }

    /** The date in the pattern (trimmed), in the zone. */
    public static String format(Date date, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern.trim());
        format.setTimeZone(zone == null ? TimeZone.getDefault() : zone);
        return format.format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatDateInZone(Date date, String pattern, TimeZone zone) {
        return format(date, pattern, zone);
    }
}

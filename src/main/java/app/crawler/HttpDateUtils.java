/*
 * Parses and formats HTTP date strings with SimpleDateFormat instances kept per thread and per
 * pattern. Parsing tries a list of patterns in order, by default RFC 1123, then RFC 850, then
 * asctime, and returns the first match or null. Formatting uses one pattern, RFC 1123 by default.
 * Every cached formatter uses the US locale and GMT, and two-digit years are anchored at a start
 * date, by default midnight GMT on the first of January 2000.
 */
package app.crawler;

import java.lang.ref.SoftReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.util.Args;

public final class HttpDateUtils {

    public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz"; //$NON-NLS-1$

    public static final String PATTERN_RFC850 = "EEE, dd-MMM-yy HH:mm:ss zzz"; //$NON-NLS-1$

    public static final String PATTERN_ASCTIME = "EEE MMM d HH:mm:ss yyyy"; //$NON-NLS-1$

    private static final String[] DEFAULT_PATTERNS = new String[] { PATTERN_RFC1123, PATTERN_RFC850,
            PATTERN_ASCTIME };

    /**
     * With this start, a two-digit year of 99 in the RFC 850 pattern is read as 2099, because
     * years fall in the hundred years from the start.
     */
    private static final Date DEFAULT_TWO_DIGIT_START;

    /** GMT time zone. */
    public final static TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT"); //$NON-NLS-1$

    static {
        // two-digit years are interpreted relative to 2000-01-01 00:00:00 GMT
        Calendar calendar = Calendar.getInstance();
        // The zone is set before the fields, so the instant is midnight GMT rather than local
        // midnight.
        calendar.setTimeZone(GMT_ZONE);
        calendar.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
        // Calendar.getInstance keeps the current milliseconds, and clearing them makes the start
        // an exact second.
        calendar.set(Calendar.MILLISECOND, 0);
        DEFAULT_TWO_DIGIT_START = calendar.getTime();
    }

    public static Date parseDate(String dateValue) {
        return parseDateWithPatternsAndStart(dateValue, null, null);
    }

    public static Date parseDateWithPatterns(String dateValue, String[] dateFormats) {
        return parseDateWithPatternsAndStart(dateValue, dateFormats, null);
    }

    public static Date parseDateWithPatternsAndStart(String dateValue, String[] dateFormats, Date startDate) {
        Args.notNull(dateValue, "Date value"); //$NON-NLS-1$
        final String[] localDateFormats = dateFormats != null ? dateFormats : DEFAULT_PATTERNS;
        final Date localStartDate = startDate != null ? startDate : DEFAULT_TWO_DIGIT_START;
        String v = dateValue;
        // trim single quotes around date if present
        if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) { //$NON-NLS-1$ //$NON-NLS-2$
            // For "'Sun, 06 Nov 1994 08:49:37 GMT'" the outer quotes are removed. The length check
            // keeps a lone "'" from reaching substring(1, 0), which would throw.
            v = v.substring(1, v.length() - 1);
        }

        for (String dateFormat : localDateFormats) {
            SimpleDateFormat dateParser = DateFormatCache.getFormat(dateFormat);
            // The formatter is shared on this thread across calls that may pass different start
            // dates, so the start is reset on every use.
            dateParser.set2DigitYearStart(localStartDate);
            ParsePosition pp = new ParsePosition(0);
            Date result = dateParser.parse(v, pp);
            // A failed parse leaves the index at 0. Any progress counts as a match, even when
            // trailing text remains unparsed.
            if (pp.getIndex() != 0) {
                return result;
            }
        }
        return null;
    }

    public static String formatDate(Date date) {
        return formatDateWithPattern(date, HttpDateUtils.PATTERN_RFC1123);
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        Args.notNull(date, "Date"); //$NON-NLS-1$
        Args.notNull(pattern, "Pattern"); //$NON-NLS-1$
        SimpleDateFormat formatter = DateFormatCache.getFormat(pattern);
        return formatter.format(date);
    }

    /**
     * Clears thread-local variable containing {@link java.text.DateFormat} cache.
     *
     */
    public static void clearDateCache() {
        DateFormatCache.clearCache();
    }

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private HttpDateUtils() {
    }

    /**
     * A factory for {@link SimpleDateFormat}s. The instances are stored in a
     * threadlocal way because SimpleDateFormat is not threadsafe as noted in {@link SimpleDateFormat its javadoc}.
     *
     */
    final static class DateFormatCache {

        /**
         * Each thread gets its own map behind a SoftReference, so the garbage collector may drop
         * the map under memory pressure. getFormat rebuilds it when that happens.
         */
        private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> cache = new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>() {

            protected SoftReference<Map<String, SimpleDateFormat>> createSoftMap() {
                return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
            }

            @Override
            protected SoftReference<Map<String, SimpleDateFormat>> initialValue() {
                return createSoftMap();
            }
        };

        public static SimpleDateFormat getFormat(String pattern) {
            Map<String, SimpleDateFormat> formatters = cache.get().get();
            // The ThreadLocal always yields a reference, but its map is null once the soft
            // reference has been cleared.
            if (formatters == null) {
                formatters = new HashMap<String, SimpleDateFormat>();
                cache.set(new SoftReference<Map<String, SimpleDateFormat>>(formatters));
            }
            SimpleDateFormat format = formatters.get(pattern);
            if (format == null) {
                // The US locale keeps day and month names in English whatever the default locale
                // is.
                format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
                formatters.put(pattern, format);
            }

            return format;
        }

        public static void clearCache() {
            // Drops only the calling thread's map. The next getFormat on this thread starts from a
            // new empty map through initialValue.
            cache.remove();
        }

    }
}

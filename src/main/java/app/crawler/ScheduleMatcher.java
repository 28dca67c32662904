package app.crawler;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells whether a schedule event is due, from its schedule text and the time it last ran, and
 * stamps the run time of a due event. The texts read, in any case: "every N minutes" (or
 * "minute", "hours", "hour") and "every day HH:MM", the time of day taken in the configured time
 * zone.
 */
public class ScheduleMatcher {

    private static final Pattern INTERVAL = Pattern.compile("every\\s+(\\d+)\\s+(minute|minutes|min|mins|hour|hours)");
    private static final Pattern DAILY = Pattern.compile("every\\s+day\\s+(\\d{1,2}):(\\d{2})");

    /**
     * Whether the event is due at now; a due event's last run becomes now (to whole seconds).
     *
     * @param event the schedule; its last run must be set
     * @param timeZone the configured time zone
     * @param now the wall-clock time in timeZone, held in a Date of the default time zone (as
     *            AbstractScheduler gives it)
     */
    public boolean matches(Event event, TimeZone timeZone, Date now) {
        String text = event.getScheduleTime();
        Date lastRun = event.getLastRun();
        if (text == null || lastRun == null) {
            return false;
        }
        Date instant = toInstant(now, timeZone);
        String schedule = text.trim().toLowerCase(Locale.ROOT);
        boolean due;
        Matcher interval = INTERVAL.matcher(schedule);
        Matcher daily = DAILY.matcher(schedule);
        if (interval.matches()) {
            long minutes = Long.parseLong(interval.group(1));
            if (interval.group(2).startsWith("hour")) {
                minutes *= 60;
            }
            due = instant.getTime() / 60000L - lastRun.getTime() / 60000L >= minutes;
        } else if (daily.matches()) {
            Calendar fireAt = Calendar.getInstance(timeZone);
            fireAt.setTime(instant);
            fireAt.set(Calendar.HOUR_OF_DAY, Integer.parseInt(daily.group(1)));
            fireAt.set(Calendar.MINUTE, Integer.parseInt(daily.group(2)));
            fireAt.set(Calendar.SECOND, 0);
            fireAt.set(Calendar.MILLISECOND, 0);
            due = !instant.before(fireAt.getTime()) && lastRun.before(fireAt.getTime());
        } else {
            Log2.debug("Unknown schedule: " + text);
            return false;
        }
        if (due) {
            event.setLastRun(new Date(instant.getTime() / 1000L * 1000L));
        }
        return due;
    }

    /** The instant whose wall clock in timeZone reads as now reads in the default time zone. */
    private static Date toInstant(Date now, TimeZone timeZone) {
        Calendar local = Calendar.getInstance();
        local.setTime(now);
        Calendar zoned = Calendar.getInstance(timeZone);
        zoned.clear();
        zoned.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        zoned.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
        return zoned.getTime();
    }
}

/*
 * Tests the scheduled-task side of the program: the cached event list that the schedule service
 * keeps in step with stored task rows, the schedule matcher that decides whether an event is due
 * and stamps it, and the scheduler's run loop. Each test starts the application through the
 * startup listener and reads the service context from the registry. It then deletes every stored
 * schedule row and refreshes, so the cache holds only the four built-in events. The context is
 * destroyed afterwards.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_ScheduleTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 1: the scheduled tasks, their cached list, the schedule texts and the scheduler's runs.
 */
public class ScheduleTest {

    /**
     * One listener per test instance, so the same object starts the context in start and shuts it
     * down in stop.
     */
    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;

    @Before
    public void start() {
        listener.contextInitialized(TestServletContext.event());
        // The registry only holds a context after contextInitialized has run, so this lookup must
        // follow it.
        context = ServiceRegistry.getInstance().getServiceContext();
        context.getServerConfig().deleteAll(Crawler_ScheduleTable.class, null);
        // Refreshing after the delete rebuilds the cache from an empty table, which is why the
        // first test can count exactly four built-ins.
        context.getScheduleService().refreshSchedules();
    }

    @After
    public void stop() {
        listener.contextDestroyed(TestServletContext.event());
    }

    /**
     * Read anew at each step, so every assertion sees what the cache holds right after the
     * preceding service call.
     */
    private List<Event> cached() throws CacheMissException {
        return context.getCacheManager().getScheduleCache().getDefaultValue();
    }

    /**
     * Ids are compared as strings, so a Long from saveTask and literals such as "-3" both work;
     * null means no such event, which the asserts use to check removal.
     */
    private static Event byId(List<Event> events, Object id) {
        for (Event e : events) {
            if (e.getId().equals(String.valueOf(id))) {
                return e;
            }
        }
        return null;
    }

    /** Save, exists, update (stop), delete and touch keep the cached list with the built-ins. */
    @Test
    public void scheduleServiceKeepsTheCachedList() throws Exception {
        ScheduleService service = context.getScheduleService();
        // Only the built-ins remain after setup, all with negative ids.
        assertEquals(4, cached().size());
        for (String id : new String[] { "-1", "-3", "-5", "-6" }) {
            assertNotNull(byId(cached(), id));
        }

        Crawler_ScheduleTable table = new Crawler_ScheduleTable();
        table.setTaskName(ScheduledTaskType.UPDATE_URL.name());
        table.setScheduleTime("every day 03:00");
        // Status "run" is what puts the saved task into the cache; "stop" at the update below
        // takes it out again.
        table.setStatus("run");
        table.setSiteId(7L);
        table.setType("2");
        table.setDesc("urls");
        Long id = service.saveTask(table);
        // Reads the row back through the JSON-RPC list call for site 7 to check that type and desc
        // were stored.
        JSONObject listed = JsonRpcApiTest.list("scheduleService.queryScheduleTables", "[7]").getJSONObject(0);
        assertEquals("2 urls", listed.get("type") + " " + listed.get("desc"));
        assertTrue(service.taskExists(table));
        // The new event is keyed by the id saveTask returned, takes its handler name from the task
        // name and carries the site id as an attribute.
        Event saved = byId(cached(), id);
        assertEquals("UPDATE_URL", saved.getHandlerName());
        assertEquals(7L, saved.getAttribute("siteId"));
        assertEquals(5, cached().size());

        // the scheduler's list is the cached one, and last run times carry over a refresh
        Date lastRun = new Date(1000L);
        // Stamps a built-in before the update so the check after it can show that a refresh keeps
        // last-run times.
        byId(cached(), "-3").setLastRun(lastRun);
        table.setStatus("stop");
        service.updateTask(table);
        assertEquals(4, cached().size());
        assertNull(byId(cached(), id));
        assertEquals(lastRun, byId(cached(), "-3").getLastRun());
        // The scheduler sees the same four events as the cache.
        assertEquals(4, context.getScheduler().getSchedules().size());

        table.setStatus("run");
        service.updateTask(table);
        assertEquals(5, cached().size());
        service.deleteTask(id);
        assertFalse(service.taskExists(table));
        assertEquals(4, cached().size());

        // Taken before touching, so the stamp touchTask sets must be at or after it.
        long before = System.currentTimeMillis();
        service.touchTask(-6L);
        assertTrue(byId(cached(), "-6").getLastRun().getTime() >= before);
    }

    /** The texts the code writes, read in the configured time zone; a due event is stamped. */
    @Test
    public void scheduleTexts() {
        ScheduleMatcher matcher = new ScheduleMatcher();
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Date now = new Date();
        // Last run 60 s ago under "every 2 minutes" is not yet due; moved to 150 s ago it is.
        Event e = event("every 2 minutes", new Date(now.getTime() - 60000L));
        assertFalse(matcher.matches(e, TimeZone.getDefault(), now));
        e.setLastRun(new Date(now.getTime() - 150000L));
        assertTrue(matcher.matches(e, TimeZone.getDefault(), now));
        // A match stamps the event's last run with about the current time.
        assertTrue(now.getTime() - e.getLastRun().getTime() < 1000L);
        // Same instant again: the stamp just set makes the event no longer due.
        assertFalse(matcher.matches(e, TimeZone.getDefault(), now));
        // A text the matcher cannot read never matches.
        assertFalse(matcher.matches(event("now and then", new Date(0L)), utc, now));

        // "every Day 00:01" in UTC+9: the wall clock given is 00:05 there, last run the day before
        TimeZone tokyo = TimeZone.getTimeZone("GMT+09:00");
        // The calendar is in the JVM zone, yet the stamp read in Tokyo shows the 10th at 00:05, so
        // the matcher takes the given date's clock fields as time in the zone passed to it.
        Calendar wall = Calendar.getInstance();
        wall.set(2024, Calendar.MARCH, 10, 0, 5, 0);
        Calendar lastTokyo = Calendar.getInstance(tokyo);
        // Last run on the 9th at 00:01:30, so the 00:01 slot of the 10th has not run yet.
        lastTokyo.set(2024, Calendar.MARCH, 9, 0, 1, 30);
        Event daily = event("every Day 00:01", lastTokyo.getTime());
        assertTrue(matcher.matches(daily, tokyo, wall.getTime()));
        Calendar stamped = Calendar.getInstance(tokyo);
        stamped.setTime(daily.getLastRun());
        assertEquals(10, stamped.get(Calendar.DATE));
        assertEquals(5, stamped.get(Calendar.MINUTE));
        // At 23:00 the same day the event was already stamped at 00:05, so it is not due again.
        wall.set(Calendar.HOUR_OF_DAY, 23);
        assertFalse(matcher.matches(daily, tokyo, wall.getTime()));
    }

    /**
     * A due event fires once; the first pass only stamps; a failing handler is logged and the
     * next runs; the program's scheduler registers its handlers and saves its schedules.
     */
    @Test
    public void runSchedules() throws Exception {
        final List<String> fired = new ArrayList<String>();
        final List<Event> saved = new ArrayList<Event>();
        // A minimal scheduler in UTC whose afterRun copies the schedules into saved, so the test
        // can see what a run hands over for saving.
        AbstractScheduler scheduler = new AbstractScheduler() {
            @Override
            public void start() {
            }

            @Override
            protected TimeZone getTimeZone() {
                return TimeZone.getTimeZone("UTC");
            }

            @Override
            protected void init(ServiceContext context) {
            }

            @Override
            protected void afterRun() {
                saved.clear();
                saved.addAll((List<Event>) getSchedules());
            }
        };
        // Throws on every call, to show that one failing handler does not stop the others.
        scheduler.registerHandler("FAIL", event -> {
            throw new IllegalStateException("broken handler");
        });
        scheduler.registerHandler("COUNT", event -> fired.add((String) event.getAttribute("name")));
        // A null last run marks an event that has never run.
        Event failing = event("every 1 minutes", null);
        failing.setHandlerName("FAIL");
        Event counting = event("every 1 minutes", null);
        counting.setHandlerName("COUNT");
        counting.setAttribute("name", "counting");
        // The failing event comes first, so the counting event can only fire if the loop goes on
        // past the exception.
        scheduler.setSchedules(new ArrayList<Event>(Arrays.asList(failing, counting)));

        // First pass: events with no last run are started and stamped but not fired.
        scheduler.runSchedules();
        assertTrue(fired.isEmpty());
        assertTrue(counting.isStarted());
        assertNotNull(counting.getLastRun());
        assertEquals(2, saved.size());

        // Two minutes back makes both events due under "every 1 minutes".
        failing.setLastRun(new Date(System.currentTimeMillis() - 120000L));
        counting.setLastRun(new Date(System.currentTimeMillis() - 120000L));
        scheduler.runSchedules();
        // The second call in the same minute finds the events just stamped, so "counting" is
        // recorded once in spite of two runs.
        scheduler.runSchedules();
        assertEquals(Arrays.asList("counting"), fired);

        // the program's scheduler: its handlers, and its schedules saved after a run
        Scheduler real = context.getScheduler();
        assertTrue(real instanceof SiteConfigCache);
        assertTrue(real.getHandler("UPDATE_URL") instanceof CronUpdateHandler);
        assertTrue(real.getHandler("PERSISTENT_CACHE") instanceof CacheResetListener);
        // Removing the cached list first shows that the run itself writes the scheduler's
        // schedules back into the cache as the same objects.
        context.getCacheManager().getScheduleCache().removeDefault();
        real.runSchedules();
        assertSame(real.getSchedules().get(0), cached().get(0));
        assertNotNull(cached().get(0).getLastRun());
    }

    /**
     * Builds an event from a schedule text and a last run, which may be null.
     */
    private static Event event(String schedule, Date lastRun) {
        Event e = new Event();
        e.setScheduleTime(schedule);
        e.setLastRun(lastRun);
        return e;
    }
}

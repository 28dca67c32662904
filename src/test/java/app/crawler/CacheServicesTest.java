/*
 * Checks the cache services on a plain DefaultQueueContext. It covers versioned writes and their
 * retry, map caches, the schedule list, string, LBSS and list caches, chunked byte values, key
 * registries, and the resets that reread rows changed in the database behind the caches. setUp
 * clears the shared MemCache and builds a new context for each test; tearDown clears the retry
 * switch and closes the database.
 */
package app.crawler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.common.datastore.DataRecord;
import com.evsaro.crawler.model.Crawler_ScheduleTable;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CacheServicesTest {

    private ServiceContext context;

    @Before
    public void setUp() {
        // MemCache is a singleton, so entries from an earlier test could otherwise hide the misses
        // checked here.
        MemCache.getInstance().clear();
        context = new DefaultQueueContext();
        context.initialize(new DefaultServerFactory().createConfig(null, null), new CacheMap());
    }

    @After
    public void tearDown() {
        // The retry switch is a system property, so it would otherwise stay on for later tests.
        System.clearProperty("cache.retry.stop");
        context.getServerConfig().close();
    }

    /**
     * A read counts as a miss only if it throws CacheMissException; returning any value, even
     * null, fails the test.
     */
    private static void assertMiss(Runnable read) {
        try {
            read.run();
            fail("expected a cache miss");
        } catch (CacheMissException expected) {
        }
    }

    /** A cache service whose store lets another writer in once between version read and write. */
    private AbstractCommonCacheService<Object> raced() {
        // The real versioned store of the context; the wrapper below passes every call on to it.
        final CacheKey real = context.getCacheStore().getVersionedCache();
        final CacheKey racing = new CacheKey() {
            private boolean raced;

            public Object get(Object key) {
                return real.get(key);
            }

            public VersionedValue getVersioned(Object key) {
                VersionedValue version = real.getVersioned(key);
                // Only the first version read is raced: after reading, it writes "other", so that
                // version is stale and the putIfVersion that follows fails. Each call to raced()
                // builds a new wrapper, so each one races exactly once.
                if (!raced) {
                    raced = true;
                    real.put(key, "other");
                }
                return version;
            }

            public void put(Object key, Object value) {
                real.put(key, value);
            }

            public boolean putIfVersion(Object key, VersionedValue version, Object value) {
                return real.putIfVersion(key, version, value);
            }
        };
        // A minimal service under the prefix RACE; listing is never used here, so listAllEntries
        // gives null.
        return new AbstractCommonCacheService<Object>() {
            public String getKeyPrefix() {
                return "RACE";
            }

            public CacheKey getCacheStore() {
                return racing;
            }

            public CacheContext getCache() {
                return context.getCacheContext();
            }

            public ServerConfig getDatabase() {
                return context.getServerConfig();
            }

            public boolean isRetryStopped() {
                return context.isRetryStopped();
            }

            public List<DataRecord> listAllEntries() {
                return null;
            }
        };
    }

    @Test
    public void versionedWrites() {
        final StatusProvider status = new StatusProvider(context);
        // Keys are the prefix and the parts joined by ">", and a null part adds nothing, so id 5
        // with null gives "COC>5>".
        assertEquals("COC>5>", status.buildKey(5, null));
        assertEquals("COC>", status.buildDefaultKey());

        status.saveOrUpdate(5, "a");
        status.saveOrUpdate(5, "b");
        assertEquals("b", status.getValue(5));
        // update writes only over an existing entry: after it, id 6 still misses.
        status.update(6, "x");
        assertMiss(() -> status.getValue(6));

        // A write that loses to another writer is tried again, unless retries are off.
        raced().saveOrUpdate(1, "mine");
        // The first write loses the race, and the retry reads the new version and writes "mine".
        assertEquals("mine", context.getCacheContext().get("RACE>1"));
        System.setProperty("cache.retry.stop", "true");
        raced().saveOrUpdate(2, "mine");
        // With retries off, the lost write is dropped and the other writer's "other" stays.
        assertEquals("other", context.getCacheContext().get("RACE>2"));

        // The map caches: entries of the map under a key.
        final ServiceAdapter maps = new ServiceAdapter(context);
        maps.putEntryForKey(1L, 10L, new Object[] { "v" });
        assertArrayEquals(new Object[] { "v" }, maps.getEntryForKey(1L, 10L));
        // Replacing an entry under a key that has no map creates none, so map 2 still misses.
        maps.replaceEntryForKey(2L, 10L, new Object[0]);
        assertMiss(() -> maps.getMapForKey(2L));
        maps.removeEntryForKey(1L, 10L);
        // After its only entry is removed, that entry misses.
        assertMiss(() -> maps.getEntryForKey(1L, 10L));

        // The schedule list: cached events take the payload of the same id, new ids are not added.
        ScheduleCacheService schedules = new ScheduleCacheService(context);
        schedules.removeDefault(); // the program's start caches its schedules
        schedules.putBySync(new ArrayList<Event>(Arrays.asList(event("e1", "p1"))));
        // Of the second sync, only e1 changes (payload p2); e2 is not cached yet, so it is not
        // added.
        schedules.putBySync(Arrays.asList(event("e1", "p2"), event("e2", "p3")));
        List<Event> cached = schedules.getDefaultValue();
        assertEquals(1, cached.size());
        assertEquals("p2", cached.get(0).getPayload());
    }

    private static Event event(String id, String payload) {
        Event e = new Event();
        e.setId(id);
        e.setPayload(payload);
        return e;
    }

    @Test
    public void clearAllRemovesDefaultAndEachSitesEntry() {
        Crawler_SiteTable site = new Crawler_SiteTable(null, "s1", "http://localhost/", null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, new Date(), new Date(), null);
        context.getServerConfig().insert(site);
        // insert returns nothing, so the id is read back through the site DAO.
        long id = context.getSiteDao().findAll().get(0).getId();

        ScheduleCacheService schedules = new ScheduleCacheService(context);
        schedules.putValueDefault(new ArrayList<Event>());
        schedules.putValue(id, new ArrayList<Event>());
        schedules.putValue(id + 1000, new ArrayList<Event>());
        // clearAll removes the default entry and the entry of each site in the table; id + 1000
        // has no site row, so its entry stays.
        assertTrue(schedules.clearAll());
        assertFalse(schedules.containsDefaultKey());
        assertFalse(schedules.containsKey(id));
        assertTrue(schedules.containsKey(id + 1000));
    }

    @Test
    public void stringCacheFallsBackToTheSettings() {
        StringCache strings = StringCache.getInstance(context);
        // The string cache starts empty; loadString reads the setting "15" and puts it in the
        // cached map, where getMapForKey(null) then finds it.
        assertNull(strings.getCachedString("queue.batch.size"));
        assertEquals("15", strings.loadString("queue.batch.size"));
        assertEquals("15", strings.getMapForKey(null).get("queue.batch.size"));
        strings.putString("k", "v");
        assertEquals("v", strings.getCachedString("k"));
        strings.removeString("k");
        assertNull(strings.getCachedString("k"));
    }

    @Test
    public void storesListsAndChunks() {
        LbssStore lbss = LbssStore.getInstance(context);
        // An LBSS never set reads as 0.
        assertEquals(0, lbss.getLbss(3L));
        lbss.setLbss(3L, 42L);
        assertEquals(42, lbss.getLbss(3L));

        ListCache lists = new ListCache(context);
        for (int i = 0; i < 1005; i++) {
            lists.addToList("logs", new CrawlLogEntry());
        }
        // One take returns at most 1000 entries, and the list is then gone: the 5 extra entries
        // are not returned, and the next take gives null.
        assertEquals(1000, lists.takeList("logs").size());
        assertNull(lists.takeList("logs"));
        // Lists taken while another thread adds under an equal, separately built key hold each entry once.
        for (int round = 0; round < 50; round++) {
            Thread adder = new Thread(() -> IntStream.range(0, 1000).forEach(i -> lists.addToList(new String("logs"), new CrawlLogEntry())));
            adder.start();
            int taken = 0;
            List<CrawlLogEntry> logs;
            boolean adding;
            do {
                adding = adder.isAlive();
                logs = lists.takeList("logs");
                taken += logs == null ? 0 : logs.size();
            } while (adding || logs != null);
            assertEquals(1000, taken);
        }

        CacheMap cache = new CacheMap();
        int chunkSize = CacheMap.chunkSize;
        // chunkSize is static, so it is restored in finally; with 4, the ten bytes are stored as
        // chunks of 4, 4 and 2.
        CacheMap.chunkSize = 4;
        try {
            byte[] bytes = "0123456789".getBytes();
            cache.putBytes("img", bytes);
            assertArrayEquals(bytes, cache.getBytes("img"));
            // A key that is the other plus a digit overwrites none of its chunks.
            cache.putBytes("img1", "ab".getBytes());
            assertArrayEquals(bytes, cache.getBytes("img"));
            assertArrayEquals("ab".getBytes(), cache.getBytes("img1"));
            // Removing "img#1", one of img's chunk entries, makes the whole value unreadable:
            // getBytes gives null, not partial bytes.
            cache.remove("img#1");
            assertNull(cache.getBytes("img"));
        } finally {
            CacheMap.chunkSize = chunkSize;
        }
    }

    @Test
    public void counterDemoCountsEveryWorker() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured to read what the demo prints and is put back in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            CounterDemo.runCounterDemo(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The printed text is the failure message, so a wrong count shows what the demo printed.
        assertTrue(printed.toString(), printed.toString().contains("count:10"));
    }

    @Test
    public void queueKeysRegistryAndTaskFields() {
        new RecordCleanupTask(context).enqueueKeys(7L);
        // enqueueKeys(7) leaves an empty list under each of these three keys, including the one
        // with null parts.
        for (String key : new String[] { "DLC>7>1", "DLC>7>2", "DLC>null>null" }) {
            assertEquals(new ArrayList<Object>(), context.getCacheContext().get(key));
        }

        StatsRegistry registry = new StatsRegistry(context);
        registry.addEntry("crawl", "daily", 5);
        registry.addEntry("crawl", null, 6);
        assertEquals(Integer.valueOf(5), registry.findId("crawl", "daily"));
        assertEquals(Integer.valueOf(6), registry.findId("crawl", null));
        // A type may be stored with a null name, and an unregistered name misses.
        assertMiss(() -> registry.findId("crawl", "weekly"));

        CrawlTaskSource tasks = new CrawlTaskSource(context);
        Date finished = new Date();
        tasks.putEntryForKey("task1", CrawlTaskSource.FINISHED_DATE_KEY, finished);
        assertEquals(finished, tasks.getEntryForKey("task1", CrawlTaskSource.FINISHED_DATE_KEY));
    }

    /** A site's and a schedule's rows changed behind the caches are read afresh after the resets of their caches. */
    @Test
    public void resetsReadRowsChangedBehindTheCaches() throws Exception {
        SiteServiceImpl sites = new SiteServiceImpl(context);
        Long site = sites.addSite(SiteServiceTest.site("a"));
        Crawler_ScheduleTable table = new Crawler_ScheduleTable();
        table.setTaskName("CRAWL");
        table.setScheduleTime("every 5 minutes");
        Long schedule = context.getScheduleService().saveTask(table);
        assertTrue(sites.exportSite(site).contains("\"name\":\"a\""));
        // A second connection to the same named in-memory database changes both rows directly,
        // bypassing the caches.
        try (Connection behind = DriverManager.getConnection("jdbc:h2:mem:crawler", "sa", "")) {
            behind.createStatement().execute("UPDATE CRAWLER_SITETABLE SET NAME = 'b' WHERE ID = " + site
                    + "; UPDATE CRAWLER_SCHEDULETABLE SET SCHEDULETIME = 'every 7 minutes' WHERE ID = " + schedule);
        }
        CacheResetService reset = new CacheResetService(context);
        // The schedule cache still holds the old time before the reset.
        assertEquals("every 5 minutes", scheduleTime(schedule));
        // Resetting another site's id reports true but leaves this site's cached name "a".
        assertTrue(reset.resetSiteCache(1L, site + 1));
        assertTrue(sites.exportSite(site).contains("\"name\":\"a\""));
        assertTrue(reset.resetSiteCache(1L, site));
        assertTrue(sites.exportSite(site).contains("\"name\":\"b\""));
        // resetCrawlScheduleCache returns how many schedule rows it read again.
        assertEquals(Long.valueOf(context.getServerConfig().count(Crawler_ScheduleTable.class, null)),
                reset.resetCrawlScheduleCache());
        assertEquals("every 7 minutes", scheduleTime(schedule));
    }

    /** The time of the schedule in the scheduled list. */
    private String scheduleTime(Long id) {
        List<Event> tasks = new ArrayList<Event>();
        context.getScheduleService().fillTasks(tasks);
        // The id is compared as a string, and get() throws if the schedule is not in the list.
        return tasks.stream().filter(task -> task.getId().equals(String.valueOf(id))).findFirst().get().getScheduleTime();
    }
}

/*
 * Tests the statistics store and StatisticQuery on a fresh DefaultQueueContext built from the
 * default server config and a CacheMap, without starting the program. Each test first deletes
 * every Crawler_StatisticTable row and afterwards closes the server config. The first test checks
 * daily and by-key counters and then day, month and year aggregates. The second checks that
 * counter values become stored statistics that can be counted and queried as JSON, including by an
 * id list.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_StatisticTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StatisticsTest {

    private DefaultQueueContext context;

    @Before
    public void setUp() {
        context = new DefaultQueueContext();
        context.initialize(new DefaultServerFactory().createConfig(null, null), new CacheMap());
        context.getServerConfig().deleteAll(Crawler_StatisticTable.class, null);
    }

    @After
    public void tearDown() {
        context.getServerConfig().close();
    }

    @Test
    public void recorderCountsAndAggregates() throws Exception {
        StatisticsStore stats = context.getStatisticsStore();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The day string uses the settings' time zone; otherwise, near midnight it could name a
        // different day from the one the store writes under.
        day.setTimeZone(context.getSettingsStore().getTimeZone());
        String today = day.format(new Date());
        stats.saveDailyStat(2, "T", 7L);
        stats.saveDailyStat(1, "T", 8L);
        // The daily count for id 7 is kept under today + "_7"; getStatCount for the day adds ids 7
        // and 8, 2 + 1 = 3.
        assertEquals(Integer.valueOf(2), context.getCounter().getCount("T", today + "_7"));
        assertEquals(3, stats.getStatCount("T", today));
        stats.saveStatByKey(4, "K", 7L);
        // The null-id call adds nothing under "7", where only the 4 for id 7 is counted.
        stats.saveStatByKey(4, "K", null);
        assertEquals(Integer.valueOf(4), context.getCounter().getCount("K", "7"));

        Date date = day.parse("2020-03-04");
        // Two aggregates for the same day and site add up: 5 + 6 = 11 for the day, and the single
        // year row also holds 11.
        stats.saveAggregates("T", date, 7L, 5);
        stats.saveAggregates("T", date, 7L, 6);
        assertTrue(stats.existsStat("T", "2020-03", 7L));
        assertFalse(stats.existsStat("T", "2020-03", 8L));
        assertEquals(11, stats.getStatCount("T", "2020-03-04"));
        List<Crawler_StatisticTable> years = stats.queryStatistics(7L, "T", RecordStatus.Y.name(), 0, 10);
        assertEquals(1, years.size());
        assertEquals(Integer.valueOf(11), years.get(0).getCount());
        // A null site id makes queryStatistics return null rather than an empty list.
        assertNull(stats.queryStatistics(null, "T", RecordStatus.Y.name(), 0, 10));
    }

    @Test
    public void statisticQueries() {
        StatisticQuery query = new StatisticQuery(context);
        // Puts 3 on site 9's CRAWL_DATA counter; statistic then writes it into a stored row that
        // count, query and the siteId lookup below read.
        context.getCounter().increment(3, CounterKind.CRAWL_DATA.name(), "9");
        assertTrue(query.statistic(1L, 9L));
        assertEquals(Integer.valueOf(3), query.count(1L, 9L));
        assertTrue(query.query(1L, 9L, 0, 2).contains("\"count\":3"));
        // Offset 0 and size 2 give a JSON array of two entries.
        assertEquals(2, new TypeToken<List<Object>>() {
        }.fromJson(query.query(1L, 9L, 0, 2)).size());
        Long id = (Long) context.getServerConfig().query(Crawler_StatisticTable.class, "siteId == 9").get(0).primaryKey();
        assertEquals(1, new TypeToken<List<Object>>() {
        }.fromJson(query.query(1L, 9L, String.valueOf(id))).size());
        // An id list made only of commas names no id, and the query returns null.
        assertNull(query.query(1L, 9L, ",,"));
    }
}

/*
 * Two tests of crawl logging on a DefaultQueueContext. The first writes each log kind through
 * CrawlLogSink and reads entries back by sequence in pages. The second saves crawl data log rows
 * and counters and checks CrawlLogServiceImpl's count, JSON page and schedule report, and then
 * clearing. setUp empties MemCache and both log tables so that only rows written here are seen.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_CrawlDataLogTable;
import com.evsaro.crawler.model.Crawler_LogTable;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrawlLogTest {

    private DefaultQueueContext context;

    @Before
    public void setUp() {
        MemCache.getInstance().clear();
        context = new DefaultQueueContext();
        context.initialize(new DefaultServerFactory().createConfig(null, null), new CacheMap());
        context.getServerConfig().deleteAll(Crawler_LogTable.class, null);
        context.getServerConfig().deleteAll(Crawler_CrawlDataLogTable.class, null);
    }

    @After
    public void tearDown() {
        context.getServerConfig().close();
    }

    @Test
    public void logKindsArePagedBack() throws Exception {
        CrawlLogSink logs = context.getLogger();
        // Blank, empty and null texts are expected to leave no entry: s1 later holds four entries,
        // from the plain, status, log and typed calls.
        logs.addPlainLog("s1", " ");
        logs.addMessageLog("s1", "");
        logs.addCheckedStatusLog("s1", null, LogType.DATA_CRAWL, DownloadStatus.FAILURE);
        logs.addPlainLog("s1", "plain");
        // The pauses give entries distinct times, so they come back in the order they were
        // written.
        Thread.sleep(5);
        logs.addStatusLog("s1", "failed", LogType.DATA_CRAWL, DownloadStatus.FAILURE);
        Thread.sleep(5);
        logs.log("s1", "http://localhost/", LogType.DATA_CRAWL, DownloadStatus.FAILURE, "timeout");
        Thread.sleep(5);
        logs.addCheckedTypeLog("s1", "typed", LogType.FILE_DOWNLOAD_RETRY);
        // Written under sequence s2, so it must not show up in s1's pages.
        logs.addTypeLog("s2", "other sequence", LogType.DATA_CRAWL);

        List<CrawlLogEntry> page = logs.queryLogs("s1", 0, 10);
        assertEquals(4, page.size());
        assertEquals("plain", page.get(0).getLogs());
        assertEquals("failed", page.get(1).getLogs());
        // A FAILURE status is shown as red.
        assertEquals("red", page.get(1).getColor());
        assertEquals("fileDownloadRetry", page.get(3).getType());
        // Offset 2 skips the first two of the four entries.
        assertEquals(2, logs.queryLogs("s1", 2, 10).size());
        // A sequence with no entries gives null, not an empty list.
        assertNull(logs.queryLogs("s3", 0, 10));
        assertEquals("a 1", logs.format("{0} {1}", "a", 1));
    }

    @Test
    public void countsReportsAndClearing() {
        CrawlLogServiceImpl logs = new CrawlLogServiceImpl(context);
        Crawler_CrawlDataLogTable running = new Crawler_CrawlDataLogTable();
        running.setSiteId(5L);
        running.setTaskName("daily");
        running.setCreateDate(new Date());
        context.getServerConfig().save(running);
        Crawler_CrawlDataLogTable done = new Crawler_CrawlDataLogTable();
        done.setSiteId(5L);
        done.setCreateDate(new Date(0));
        done.setFinishDate(new Date(1000));
        done.setDataCount(9);
        context.getServerConfig().save(done);
        // The first row of site 5 keys the SCHEDULE_DATA_COUNT counter. The page below expects
        // "daily", which has no finish date, to show the counter's 3, and the finished row to show
        // its stored 9.
        String id = String.valueOf(context.getCrawlLogDao().queryLogs(5L, 0, 1).get(0).getId());
        context.getCounter().increment(3, CounterKind.SCHEDULE_DATA_COUNT.name(), id);
        context.getCounter().increment(2, CounterKind.CRAWL_DATA_LOG.name(), "5");

        assertEquals(Integer.valueOf(2), logs.countCrawlLogs(5L));
        String page = logs.buildCrawlLogPage(5L, 0, 10);
        assertTrue(page, page.contains("\"taskName\":\"daily\"") && page.contains("\"dataCount\":3"));
        assertTrue(page.contains("\"dataCount\":9"));
        // The report looks up each id's counter, giving 3 for this log.
        assertTrue(logs.buildScheduleReport(null, new Long[] { Long.valueOf(id) }).contains("\"dataCount\":3"));

        // After clearing, the page is null rather than empty and the count drops to 0.
        assertTrue(logs.clearCrawlLog(5L));
        assertNull(logs.buildCrawlLogPage(5L, 0, 10));
        assertEquals(Integer.valueOf(0), logs.countCrawlLogs(5L));
    }
}

/*
 * Starts the application, clears the site, crawl data, download status and URL exception tables,
 * and runs a local server that answers every path with a small page whose h1 is "Again". The
 * download test reads statuses through the count cache and counter, queues a download record and
 * lists rows as JSON. The URL exception test crawls a site whose start URLs cannot be fetched,
 * then checks counts, logging, filtered listing and a resubmission that fetches the live page.
 * Teardown stops the server before the application.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_CrawlDataLogTable;
import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_CrawlUrlExceptionTable;
import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Issue 8, job 6: download states (FileDownloadService) and URL exceptions
 * (CrawlUrlExceptionService) through the started program.
 */
public class DownloadsAndUrlExceptionsTest {

    /**
     * Matches timestamps in "yyyy-MM-dd HH:mm:ss" form inside the JSON lists.
     */
    private static final String DATE = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_CrawlDataTable.class,
                Crawler_FileDownloadStatusTable.class, Crawler_CrawlUrlExceptionTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html><body><h1>Again</h1></body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        listener.contextDestroyed(TestServletContext.event());
    }

    /** Status from the count cache, else the counter (then cached); a queued record; the list as JSON. */
    @Test
    public void downloadStates() throws Exception {
        FileDownloadOperations downloads = ServiceRegistry.getInstance().getFileDownloadService();
        String kind = CounterKind.SPIDER_FILE_DOWNLOAD.name();
        Crawler_FileDownloadStatusTable row = new Crawler_FileDownloadStatusTable();
        // Chosen so the JSON shows it with a grouping separator and two decimals, as "1,234.50".
        row.setPercentage(1234.5);
        context.getFileStatusStore().saveStatus(row);
        Long id = context.getServerConfig().query(Crawler_FileDownloadStatusTable.class, null).get(0).getId();
        context.getCounter().increment(2, kind, String.valueOf(id));
        // The first read finds no cached value, so it takes 2 from the counter and caches it.
        assertEquals(Integer.valueOf(2), downloads.getDownloadStatus(id));
        context.getCounter().increment(5, kind, String.valueOf(id));
        // The counter is now 2 + 5 = 7, but the cached 2 is still what the status returns.
        assertEquals(Integer.valueOf(2), downloads.getDownloadStatus(id));
        context.getCounterCache().putCount(kind, "9", 4);
        // Id 9 has no status row and no counter increments; a value put straight into the count
        // cache is returned for it.
        assertEquals(Integer.valueOf(4), downloads.getDownloadStatus(9L));

        assertTrue(downloads.recordFileDownload(id));
        // The record is handled asynchronously, so the test waits; the awaited 8 is one more than
        // the counter's 2 + 5 = 7.
        SiteServiceTest.await(() -> downloads.getDownloadStatus(id) == 8);

        String json = downloads.listDownloadStatusesAsJson(null, 0, 10);
        assertTrue(json, json.contains("\"percentage\":\"1,234.50\"") && json.matches("(?s).*\"updateDate\":\"" + DATE + "\".*"));
        // A site with no status rows gives null, not an empty JSON list.
        assertNull(downloads.listDownloadStatusesAsJson(99L, 0, 10));
    }

    /**
     * The failed fetches of a site's scheduled crawls counted for the site and for each run, queued
     * log, list as JSON, and a resubmission with a fresh logSeq that crawls the URL again.
     */
    @Test
    public void urlExceptions() throws Exception {
        // Both start URLs point at port 1 on the loopback address, where this test runs no server,
        // so each fetch of them fails.
        Long siteId = RulesServiceTest.site(context, "e", "http://localhost/", "http://127.0.0.1:1/x\nhttp://127.0.0.1:1/y");
        new RulesServiceImpl(context).addRulesTable(RuleTestOnHtmlTest.rule(siteId, "t", "xpath", "//h1", null));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/again";
        // Exception row for crawl URL id 5 that points at the live local server; it is logged,
        // listed and resubmitted below.
        Long id = context.getCrawlUrlExceptionDao().addException(siteId, 5L, url, "down");
        CrawlUrlExceptionOperations exceptions = ServiceRegistry.getInstance().getCrawlUrlExceptionService();
        String kind = CounterKind.SCHEDULE_URL_FETCH_EXCEPTION.name();

        // Each pass waits until `run` logs are finished, so the second crawl starts only after the
        // first is done; 2 runs times 2 failing URLs give the site count of 4.
        for (int run = 1; run <= 2; run++) {
            context.getConfigBundle().getCrawlHandler().handle(CrawlPipelineTest.event(siteId));
            long finished = run;
            SiteServiceTest.await(() -> context.getServerConfig().count(Crawler_CrawlDataLogTable.class,
                    "siteId == :p0 && finishDate != null", siteId) == finished);
        }
        assertEquals(Integer.valueOf(4), exceptions.getFetchExceptionCount(siteId));
        String page = ServiceRegistry.getInstance().getCrawlDataLogService().buildCrawlLogPage(siteId, 0, 10);
        // Splitting with limit -1 keeps trailing empty pieces, so the count of pieces minus one is
        // the number of logs showing 2 URL exceptions, one per failing start URL.
        assertEquals(page, 2, page.split("\"urlException\":2,", -1).length - 1);
        for (Crawler_CrawlDataLogTable log : context.getCrawlLogDao().queryLogs(siteId, 0, 10)) {
            // The count lookup takes one id for sites and logs alike, so a log whose id equals
            // siteId reads the site's 4 and every other log reads 0.
            assertEquals(Integer.valueOf(log.getId().equals(siteId) ? 4 : 0), exceptions.getFetchExceptionCount(log.getId()));
        }
        // The count is read before the call because logging it is asynchronous and is awaited as
        // one more than this value.
        int logged = context.getCounter().getCount(kind, String.valueOf(id));
        assertTrue(exceptions.logFetchException(id));
        SiteServiceTest.await(() -> context.getCounter().getCount(kind, String.valueOf(id)) == logged + 1);

        String json = exceptions.listExceptionsAsJson(siteId, "/again", 0, 10);
        assertTrue(json, json.contains("\"crawlUrl\":\"" + url + "\"") && json.matches("(?s).*\"createDate\":\"" + DATE + "\".*"));
        // A filter that matches no URL gives null rather than an empty list.
        assertNull(exceptions.listExceptionsAsJson(siteId, "/other", 0, 10));
        assertTrue(exceptions.listExceptionsAsJson(siteId, null, 0, 10).contains(url));

        // The reply carries an empty message and a new logSeq; an unknown id (id + 100) gets a
        // different reply, and the resubmitted URL is crawled again, saving one record with crawl
        // URL id 5.
        String first = exceptions.resubmitCrawlUrl(id);
        assertTrue(first, first.contains("\"message\":\"\"") && first.contains("\"logSeq\""));
        assertTrue(!first.equals(exceptions.resubmitCrawlUrl(id + 100)));
        SiteServiceTest.await(() -> context.getServerConfig().count(Crawler_CrawlDataTable.class,
                "crawlUrlId == 5 && siteId == :p0", siteId) == 1);
    }
}

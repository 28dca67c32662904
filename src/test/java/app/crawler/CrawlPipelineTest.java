/*
 * Runs the crawl pipeline handlers of the started program against a local HttpServer. The server
 * records each request's path and decoded body in posts and answers with a page whose h1 names the
 * path, or status 500 for /broken. Each test builds a site with one xpath rule on h1 and a deploy
 * target, fires handlers from the config bundle with an event carrying siteId, and waits with
 * SiteServiceTest.await for the asynchronous work. It then checks row counts, counters and posts.
 * setUp clears seven tables; tearDown stops the server and the program.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_CrawlDataDeployTable;
import com.evsaro.crawler.model.Crawler_CrawlDataLogTable;
import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_CrawlUrlExceptionTable;
import com.evsaro.crawler.model.Crawler_CrawlUrlTable;
import com.evsaro.crawler.model.Crawler_DeployTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Issue 10, job 2: the CRAWL, DEPOLY, RETRY_DEPOLY and REMOVE_DATA handlers and the crawl
 * pipeline behind them, through the started program's queue and a local server.
 */
public class CrawlPipelineTest {

    private final AppStartupListener listener = new AppStartupListener();
    /**
     * CopyOnWriteArrayList because the server's handler thread appends while the test thread
     * reads.
     */
    private final List<String> posts = new CopyOnWriteArrayList<String>();
    private ServiceContext context;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Set before contextInitialized so the value is already in place when the program starts.
        System.setProperty("http.retry.count", "0");
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_CrawlDataTable.class,
                Crawler_DeployTable.class, Crawler_CrawlDataDeployTable.class, Crawler_CrawlUrlExceptionTable.class,
                Crawler_CrawlDataLogTable.class, Crawler_CrawlUrlTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Bodies are URL-decoded so assertions can look for plain text such as "Title /".
            posts.add(path + " " + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            byte[] body = ("<html><body><h1>Title " + path + "</h1></body></html>").getBytes("UTF-8");
            // Only /broken answers 500, which lets a test make deploys fail.
            exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        System.clearProperty("http.retry.count");
        server.stop(0);
        listener.contextDestroyed(TestServletContext.event());
    }

    private Long site(String startPage, String deployPath) {
        // The start pages are passed on to the site as given; the crawl test sends them one per
        // line.
        Long siteId = RulesServiceTest.site(context, "s", base + "/a", startPage);
        new RulesServiceImpl(context).addRulesTable(RuleTestOnHtmlTest.rule(siteId, "title", "xpath", "//h1", null));
        context.getDataDeployer().addDeployTable(siteId, "d", base + deployPath, "ACTIVE");
        return siteId;
    }

    /** The event of a site's scheduled task. */
    static Event event(Long siteId) {
        Event event = new Event();
        event.setAttribute("siteId", siteId);
        return event;
    }

    private long rows(Class<?> table, String filter) {
        return context.getServerConfig().count(table, filter);
    }

    private int count(CounterKind kind, Long siteId) {
        return context.getCounter().getCount(kind.name(), String.valueOf(siteId));
    }

    /**
     * A site's crawl: start URLs fetched and kept once, records stored once (naming their URL),
     * counted and deployed, each run logged with its counts; a failed fetch.
     */
    @Test
    public void crawlStoresCountsDeploysAndCallsBack() throws Exception {
        // Two start URLs on the server and a third on port 1, the one expected to fail, giving two
        // records and one URL exception.
        Long siteId = site(base + "/a\n" + base + "/b\nhttp://127.0.0.1:1/x", "/deploy");
        RetryListener crawl = context.getConfigBundle().getCrawlHandler();
        crawl.handle(event(siteId));
        // A crawl log row gains its finishDate only when the run ends, so the wait holds until the
        // first run is done.
        SiteServiceTest.await(() -> rows(Crawler_CrawlDataLogTable.class, "finishDate != null") == 1);
        assertEquals(2, rows(Crawler_CrawlDataTable.class, "deployed == true"));
        assertEquals(2, posts.stream().filter(p -> p.startsWith("/deploy") && p.contains("Title /")).count());
        assertEquals(2, count(CounterKind.CRAWL_DATA, siteId));
        // A second run over the same URLs must add no records and no URL rows: 2 data rows and 3
        // URL rows remain.
        crawl.handle(event(siteId));
        SiteServiceTest.await(() -> rows(Crawler_CrawlDataLogTable.class, "finishDate != null") == 2);
        assertEquals(2, rows(Crawler_CrawlDataTable.class, null));
        assertEquals(3, rows(Crawler_CrawlUrlTable.class, null));
        for (Crawler_CrawlDataTable data : context.getServerConfig().query(Crawler_CrawlDataTable.class, null)) {
            // Each record names the URL row it came from.
            assertEquals(data.getCrawlUrl(), context.getServerConfig().findById(Crawler_CrawlUrlTable.class, data.getCrawlUrlId()).getUrl());
        }
        Crawler_CrawlUrlExceptionTable failed = context.getServerConfig().query(Crawler_CrawlUrlExceptionTable.class, null).get(0);
        // The failed URL's row is left with status -2.
        assertEquals(Integer.valueOf(-2), context.getServerConfig().findById(Crawler_CrawlUrlTable.class, failed.getOriginalUrlId()).getStatus());

        CrawlLogApi logs = ServiceRegistry.getInstance().getCrawlDataLogService();
        assertEquals(Integer.valueOf(2), logs.countCrawlLogs(siteId));
        String page = logs.buildCrawlLogPage(siteId, 0, 10);
        // Two runs are logged: the first found 2 records and the repeat found 0.
        assertTrue(page, page.contains("\"dataCount\":0,") && page.contains("\"dataCount\":2,") && page.contains("\"finishDate\""));
        // Offset 1 selects the log whose report shows the first run's figures: 3 URLs in and out,
        // 2 records, 2 deploys, 1 exception.
        String first = String.valueOf(context.getCrawlLogDao().queryLogs(siteId, 1, 1).get(0).getId());
        assertTrue(logs.buildScheduleReport(null, new Long[] { Long.valueOf(first) }).matches(".*\"urlQueueIn\":3,\"urlQueueOut\":3,"
                + "\"urlQueueRunning\":0,\"dataCount\":2,\"deploySuccess\":2,\"urlException\":1,.*\"finishDate\".*"));

        // URLs past the site's expiry days (7) are marked by the UPDATE_URL schedule
        for (Crawler_CrawlUrlTable url : context.getServerConfig().query(Crawler_CrawlUrlTable.class, null)) {
            // 8 days in milliseconds, which is 691,200,000, one day past the site's 7-day expiry.
            url.setUpdateDate(new Date(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
            context.getServerConfig().update(url);
        }
        context.getConfigBundle().getUpdateUrlHandler().handle(event(siteId));
        // Every one of the 3 URL rows must reach status -44.
        SiteServiceTest.await(() -> rows(Crawler_CrawlUrlTable.class, "status == -44") == 3);

        CrawlService service = context.getCrawlService();
        // Original URL id 9 and sequence "seq" tie the failure to the exception row and counter
        // checked below.
        CrawlRequest failing = new CrawlRequest(siteId, null, 9L, null, "http://127.0.0.1:1/x", "seq", 1, false, null,
                0, 0, 0, null, null, false, null, 0, false);
        // The site id passed here is 0, which matches no site, so a message is returned instead of
        // a crawl.
        assertEquals("Site not found: id 0", service.submitCrawl(failing, 0L, null));
        service.submitRequest(failing);
        // The fetch runs asynchronously, so the test waits for the exception counter of sequence
        // "seq" before checking the row.
        SiteServiceTest.await(() -> context.getCounter().getCount(CounterKind.SCHEDULE_URL_FETCH_EXCEPTION.name(), "seq") == 1);
        assertEquals(1, rows(Crawler_CrawlUrlExceptionTable.class, "originalUrlId == 9"));
    }

    /** DEPOLY queues the site's deploy (an unknown site is only logged), RETRY_DEPOLY resends, REMOVE_DATA removes. */
    @Test
    public void deployRetryAndRemove() throws Exception {
        // The start page cannot be reached and deploys go to /broken, so only the direct crawl
        // below yields data and its deploy fails.
        Long siteId = site("http://127.0.0.1:1/none", "/broken");
        context.getCrawlService().crawl(new CrawlRequest(siteId, null, null, null, base + "/a", "seq", 1, false, null,
                0, 0, 0, null, null, false, null, 0, false), siteId, null);
        // The 500 from /broken leaves the deploy pending.
        assertEquals(1, rows(Crawler_CrawlDataDeployTable.class, "status == 'pending'"));
        // Site 0 is unknown: the handler must only log it and not throw.
        context.getConfigBundle().getDeployHandler().handle(event(0L));
        Crawler_DeployTable rule = context.getServerConfig().query(Crawler_DeployTable.class, null).get(0);
        // The rule is moved to /deploy, and a second undeployed record is inserted, so the next
        // run has two records to send.
        rule.setUrl(base + "/deploy");
        context.getServerConfig().update(rule);
        context.getServerConfig().insert(data(siteId));

        context.getConfigBundle().getDeployHandler().handle(event(siteId));
        SiteServiceTest.await(() -> rows(Crawler_CrawlDataTable.class, "deployed == true") == 2);
        // An event without siteId; the pending deploy from the failed attempt is resent and marked
        // success.
        context.getConfigBundle().getRetryDeployHandler().handle(new Event());
        assertEquals(1, rows(Crawler_CrawlDataDeployTable.class, "status == 'success'"));

        context.getConfigBundle().getRemoveDataHandler().handle(event(siteId));
        // REMOVE_DATA deletes every record of the site.
        assertEquals(0, rows(Crawler_CrawlDataTable.class, null));
    }

    /**
     * An undeployed record holding one title field, in the same JSON form the pipeline stores.
     */
    private static Crawler_CrawlDataTable data(Long siteId) {
        Crawler_CrawlDataTable data = new Crawler_CrawlDataTable();
        data.setSiteId(siteId);
        data.setCrawlUrl("http://localhost/x");
        data.setData(new com.evsaro.common.datastore.Text("[{\"name\":\"title\",\"value\":\"x\"}]"));
        return data;
    }
}

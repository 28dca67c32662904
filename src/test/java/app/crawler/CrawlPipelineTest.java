package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_CrawlDataDeployTable;
import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_CrawlUrlExceptionTable;
import com.evsaro.crawler.model.Crawler_DeployTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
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
    private final List<String> posts = new CopyOnWriteArrayList<String>();
    private ServiceContext context;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        System.setProperty("http.retry.count", "0");
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_CrawlDataTable.class,
                Crawler_DeployTable.class, Crawler_CrawlDataDeployTable.class, Crawler_CrawlUrlExceptionTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            posts.add(path + " " + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            byte[] body = ("<html><body><h1>Title " + path + "</h1></body></html>").getBytes("UTF-8");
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
        SiteInfo info = new SiteInfo();
        info.setName("s");
        info.setUrl(base + "/a");
        info.setStartPage(startPage);
        Long siteId = new SiteServiceImpl(context).addSite(info);
        new RulesServiceImpl(context).addRulesTable(RuleTestOnHtmlTest.rule(siteId, "title", "xpath", "//h1", null));
        context.getDataDeployer().addDeployTable(siteId, "d", base + deployPath, "ACTIVE");
        return siteId;
    }

    private Event event(Long siteId) {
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

    /** A site's crawl: start URLs fetched, records stored once, counted and deployed; a callback; a failed fetch. */
    @Test
    public void crawlStoresCountsDeploysAndCallsBack() throws Exception {
        Long siteId = site(base + "/a\n" + base + "/b", "/deploy");
        RetryListener crawl = context.getConfigBundle().getCrawlHandler();
        crawl.handle(event(siteId));
        SiteServiceTest.await(() -> rows(Crawler_CrawlDataTable.class, "deployed == true") == 2);
        assertEquals(2, posts.stream().filter(p -> p.startsWith("/deploy") && p.contains("Title /")).count());
        assertEquals(2, count(CounterKind.CRAWL_DATA, siteId));
        crawl.handle(event(siteId));
        SiteServiceTest.await(() -> count(CounterKind.SCHEDULE_URL_QUEUE_OUT, siteId) == 4);
        assertEquals(2, rows(Crawler_CrawlDataTable.class, null));

        CrawlService service = context.getCrawlService();
        CrawlRequest back = new CrawlRequest(null, new CallbackRequest(base + "/callback"), 7L, null, base + "/c",
                "seq", 1, false, null, 0, 0, 0, null, null, true, null, 0, false);
        assertEquals("", service.submitCrawl(back, siteId, null));
        SiteServiceTest.await(() -> posts.stream().anyMatch(p -> p.startsWith("/callback") && p.contains("Title /c")
                && p.contains("originalUrlId=7")));
        assertEquals("Site not found: id 0", service.submitCrawl(back, 0L, null));

        service.submitRequest(new CrawlRequest(siteId, null, 3L, null, "http://127.0.0.1:1/x", "seq", 1, false, null,
                0, 0, 0, null, null, false, null, 0, false));
        SiteServiceTest.await(() -> count(CounterKind.SCHEDULE_URL_FETCH_EXCEPTION, siteId) == 1);
        assertEquals(1, rows(Crawler_CrawlUrlExceptionTable.class, "originalUrlId == 3"));
    }

    /** DEPOLY queues the site's deploy (an unknown site is only logged), RETRY_DEPOLY resends, REMOVE_DATA removes. */
    @Test
    public void deployRetryAndRemove() throws Exception {
        Long siteId = site("http://127.0.0.1:1/none", "/broken");
        context.getCrawlService().crawl(new CrawlRequest(siteId, null, null, null, base + "/a", "seq", 1, false, null,
                0, 0, 0, null, null, false, null, 0, false), siteId, null);
        assertEquals(1, rows(Crawler_CrawlDataDeployTable.class, "status == 'pending'"));
        context.getConfigBundle().getDeployHandler().handle(event(0L));
        Crawler_DeployTable rule = context.getServerConfig().query(Crawler_DeployTable.class, null).get(0);
        rule.setUrl(base + "/deploy");
        context.getServerConfig().update(rule);
        context.getServerConfig().insert(data(siteId));

        context.getConfigBundle().getDeployHandler().handle(event(siteId));
        SiteServiceTest.await(() -> rows(Crawler_CrawlDataTable.class, "deployed == true") == 2);
        context.getConfigBundle().getRetryDeployHandler().handle(new Event());
        assertEquals(1, rows(Crawler_CrawlDataDeployTable.class, "status == 'success'"));

        context.getConfigBundle().getRemoveDataHandler().handle(event(siteId));
        assertEquals(0, rows(Crawler_CrawlDataTable.class, null));
    }

    private static Crawler_CrawlDataTable data(Long siteId) {
        Crawler_CrawlDataTable data = new Crawler_CrawlDataTable();
        data.setSiteId(siteId);
        data.setCrawlUrl("http://localhost/x");
        data.setData(new com.evsaro.common.datastore.Text("[{\"name\":\"title\",\"value\":\"x\"}]"));
        return data;
    }
}

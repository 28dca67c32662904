/*
 * Checks RulesServiceImpl.fetchUrlContent and TaskService.test inside a started program, using one
 * local HTTP server with three paths. /start sets a cookie and redirects to /page. /page serves
 * ISO-8859-1 HTML with two scripts and an h1. /blank serves an empty page once and 404 after that.
 * Setup first clears site, rule, rule version and task rows. The single test adds a site with an
 * xpath rule on //h1 and inspects the JSON and report text the two services return.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Fetching through the URL-fetch plugin stand-in (RulesServiceImpl.fetchUrlContent)
 * and the task test (TaskService.test).
 */
public class UrlFetchPluginTest {

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        // Cleared before each run so the site, rule and task created below are the only ones
        // stored.
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_DataRulesTable.class,
                Crawler_DataRulesVerTable.class, TaskRecord.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/start", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "first=1; Path=/");
            // A relative Location; the fetch must follow it and report base + "/page" as the real
            // URL.
            exchange.getResponseHeaders().add("Location", "/page");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/page", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            // The é goes out as one ISO-8859-1 byte, so the rule result matches only if the
            // charset from Content-Type is used to decode the page.
            send(exchange, "<html><head><script src=\"/js/keep.js\"></script><script src=\"/js/skip.js\"></script>"
                    + "</head><body><h1>Caf\u00e9 menu</h1></body></html>");
        });
        // an empty page at first, missing after that
        java.util.concurrent.atomic.AtomicInteger blank = new java.util.concurrent.atomic.AtomicInteger();
        server.createContext("/blank", exchange -> {
            // getAndIncrement returns 0 only for the first request, and each later request gets
            // 404.
            if (blank.getAndIncrement() == 0) {
                send(exchange, "");
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(HttpExchange exchange, String html) throws IOException {
        HttpFetchTest.answer(exchange, 200, "text/html; charset=ISO-8859-1", html.getBytes(StandardCharsets.ISO_8859_1));
    }

    @After
    public void stop() {
        server.stop(0);
        listener.contextDestroyed(TestServletContext.event());
    }

    @Test
    public void fetchUrlContentAndTaskTest() {
        RulesServiceImpl rules = new RulesServiceImpl(context);
        Long siteId = RulesServiceTest.site(context, "cafe");
        rules.addRulesTable(RuleTestOnHtmlTest.rule(siteId, "title", "xpath", "//h1", null));

        Map<String, Object> json = new TypeToken<Map<String, Object>>() {}.fromJson(
                rules.fetchUrlContent(siteId, base + "/start", "skip\\.js"));
        assertTrue((String) json.get("content"), ((String) json.get("content")).contains("Data:[title>Caf\u00e9 menu]"));
        assertEquals(base + "/page", json.get("realURL"));
        assertEquals(java.util.Collections.singletonList(base + "/js/keep.js"), json.get("includeJS"));
        // an empty page is fetched again by the rules test, which fails: the content is its error
        json = new TypeToken<Map<String, Object>>() {}.fromJson(rules.fetchUrlContent(siteId, base + "/blank", ""));
        // The 404 text in the content comes from the second request to /blank.
        assertTrue((String) json.get("content"), ((String) json.get("content")).contains("HTTP 404"));

        TaskService tasks = new TaskService(context);
        // The owner is 7, and the seed text starts with a blank line before two URLs; the report
        // must show the rule result from /page.
        Long taskId = tasks.create(null, null, null, null, 7L, "t", null, siteId, null, "\n" + base + "/page\n" + base
                + "/other", null, null, null, null, null, "ACTIVE", null, null, null, null, null, null, null, 1);
        String report = tasks.test(null, taskId, 7L);
        assertTrue(report, report.contains("Data:[title>Caf\u00e9 menu]"));
        // Asked as user 8, who does not own the task, test gives the same message as for a missing
        // task.
        assertEquals("Task not found, or it has no seed URL", tasks.test(null, taskId, 8L));
    }
}

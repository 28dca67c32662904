package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.evsaro.plugin.UrlFetchPlugin;
import com.evsaro.plugin.bo.UrlFetchPluginBo;
import com.newcrawler.plugin.urlfetch.js.UrlFetchPluginService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 3 of part D: fetching through the URL-fetch plugin stand-in (RulesServiceImpl.fetchUrlContent)
 * and the task test of part B (TaskService.test).
 */
public class UrlFetchPluginTest {

    private final AppStartupListener listener = new AppStartupListener();
    private final Map<String, String> seen = new HashMap<String, String>();
    private ServiceContext context;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_DataRulesTable.class,
                Crawler_DataRulesVerTable.class, TaskRecord.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/start", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "first=1; Path=/");
            exchange.getResponseHeaders().add("Location", "/page");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/page", exchange -> {
            for (String name : new String[] { "X-Test", "Accept", "User-Agent", "Referer", "Cookie" }) {
                seen.put(name, exchange.getRequestHeaders().getFirst(name));
            }
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            send(exchange, "<html><head><script src=\"/js/keep.js\"></script><script src=\"/js/skip.js\"></script>"
                    + "</head><body><h1>Caf\u00e9 menu</h1></body></html>");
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
    @SuppressWarnings("unchecked")
    public void standInFetchesWithTheRequestSettings() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("timeout.connection", "2000");
        params.put("js.filter.regexs", "skip\\.js");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Test", "yes");
        UrlFetchPlugin plugin = new UrlFetchPluginService();

        Map<String, Object> result = plugin.execute(new UrlFetchPluginBo(params, headers, base + "/start", "text/html",
                "TestAgent", "http://referer.example/", "c=1"));

        assertEquals("yes", seen.get("X-Test"));
        assertEquals("text/html", seen.get("Accept"));
        assertEquals("TestAgent", seen.get("User-Agent"));
        assertEquals("http://referer.example/", seen.get("Referer"));
        assertEquals("c=1; first=1", seen.get("Cookie"));
        assertEquals(base + "/page", result.get(UrlFetchPlugin.RETURN_DATA_KEY_REALURL));
        assertEquals("ISO-8859-1", result.get(UrlFetchPlugin.RETURN_DATA_KEY_ENCODING));
        assertTrue(((String) result.get(UrlFetchPlugin.RETURN_DATA_KEY_CONTENT)).contains("Caf\u00e9 menu"));
        assertEquals(2, ((List<String>) result.get(UrlFetchPlugin.RETURN_DATA_KEY_COOKIES)).size());
        assertEquals(2, ((Map<String, ?>) result.get(UrlFetchPlugin.RETURN_DATA_KEY_HEADERS)).size());
        assertEquals(java.util.Collections.singletonList(base + "/js/keep.js"), result.get(UrlFetchPlugin.RETURN_DATA_KEY_INCLUDE_JS));
        try {
            plugin.execute(new UrlFetchPluginBo(null, null, base + "/missing", null, null, null, null));
            fail();
        } catch (IOException expected) {
        }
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

        TaskRecord task = new TaskRecord();
        task.setName("t");
        task.setUserId(7L);
        task.setResourceId(siteId);
        task.setSeedsDefinition("\n" + base + "/page\n" + base + "/other");
        Long taskId = context.getTaskRepository().insert(task);
        TaskService tasks = new TaskService(context);
        String report = tasks.test(null, taskId, 7L);
        assertTrue(report, report.contains("Data:[title>Caf\u00e9 menu]"));
        assertEquals("Task not found, or it has no seed URL", tasks.test(null, taskId, 8L));
    }
}

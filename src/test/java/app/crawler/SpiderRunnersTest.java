package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.crawler.stubs.SpiderNodeStub;

import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 3's rest: the runners of rule tests. StorageProvider gives this program's own while no spider
 * app is kept; SpiderManager takes the enabled apps in turn, keeps one runner per app (the node
 * fetches, this program extracts), uses this program's own for its own id, and disables an app
 * whose node answers Over Quota.
 */
public class SpiderRunnersTest {

    private final AppStartupListener listener = new AppStartupListener();
    private final SpiderNodeStub node = new SpiderNodeStub();
    private HttpServer pages;
    private ServiceContext context;
    private String nodeUrl;
    private String pageUrl;

    @Before
    public void start() throws Exception {
        nodeUrl = "http://127.0.0.1:" + node.start(0) + "/";
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> HttpFetchTest.answer(exchange, 200, "text/html; charset=UTF-8",
                "<html><body><h1>Hello node</h1></body></html>".getBytes(StandardCharsets.UTF_8)));
        pages.start();
        pageUrl = "http://127.0.0.1:" + pages.getAddress().getPort() + "/page";
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        for (Class<?> table : new Class<?>[] { SpiderSubmission.class, Crawler_SiteTable.class,
                Crawler_DataRulesTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        context.getSettingsStore().put("system.property.id", "self");
    }

    @After
    public void stop() {
        context.getServerConfig().deleteAll(SpiderSubmission.class, null);
        context.getSettingsStore().put("system.property.id", null);
        listener.contextDestroyed(TestServletContext.event());
        pages.stop(0);
    }

    private Long app(String path, String project) {
        SpiderSubmission app = new SpiderSubmission(null, nodeUrl + path, path, 10, null);
        app.setProject(project);
        return context.getSpiderRepository().insertSpider(app);
    }

    @Test
    public void runners() throws Exception {
        // no spider app: this program's own runner for every name
        CacheStore2 own = context.getTestRunnerFactory();
        assertTrue(own instanceof StorageProvider);
        assertNotSame(own.create(null), own.create("any"));
        assertTrue(own.create(null) instanceof InMemorySessionStorage);

        // two apps, taken in turn; the one whose project is this program's id runs here
        Long a = app("a/", SpiderNodeStub.PROJECT);
        Long b = app("b/", "self");
        CacheStore2 store = context.getTestRunnerFactory();
        assertTrue(store instanceof SpiderManager);
        RulesTestRunner first = store.create(null);
        assertTrue(first instanceof SpiderImpl);
        assertEquals(a, first.getId());
        assertTrue(store.create(null) instanceof InMemorySessionStorage);
        assertSame(first, store.create(null));
        store.create(null);
        // a caller named like the current app's project gets this program's own
        assertTrue(store.create(SpiderNodeStub.PROJECT) instanceof InMemorySessionStorage);

        // a site test takes the next app: b's runs here, a's node fetches the page and the rules
        // extract from it here
        Long siteId = RulesServiceTest.site(context, "node");
        RulesServiceImpl rules = new RulesServiceImpl(context);
        rules.addRulesTable(RuleTestOnHtmlTest.rule(siteId, "title", "xpath", "//h1", null));
        for (int i = 0; i < 2; i++) {
            assertEquals("Hello node", rules.runSiteTest(siteId, pageUrl).getResultList().get(0).get(0).getValue());
        }
        assertEquals(1, node.getCount());
        assertTrue(first.getResultOutput().contains("1 records"));

        // Over Quota from a's node disables the app; its runner is dropped, the other app alone remains
        node.setQuota(0);
        for (int i = 0; i < 2; i++) {
            rules.runSiteTest(siteId, pageUrl);
        }
        assertEquals("", first.getResultOutput());
        assertEquals(SpiderSubmission.DISABLED,
                context.getServerConfig().findById(SpiderSubmission.class, a).getStatus());
        for (int i = 0; i < 3; i++) {
            assertNull(store.create(null).getId());
        }
        store.reportFailure(first, "fine");

        // removing every app gives this program's own runner back
        assertTrue(context.getSpiderRepository().removeSpider(null, a));
        assertTrue(context.getSpiderRepository().removeSpider(null, b));
        assertNotSame(store, context.getTestRunnerFactory());
        assertSame(own, context.getTestRunnerFactory());
    }
}

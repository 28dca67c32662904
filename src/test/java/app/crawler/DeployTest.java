/*
 * Checks DeployService against a local HTTP server that counts every POST under its path plus the
 * status it returned, such as "/ok200". The server answers 500 for /broken while failing is true,
 * and for any body without a "data" key; everything else gets 200. Setup builds a queue context on
 * a fresh store, clears the deploy and crawl tables, creates one site with two active rules and
 * one inactive rule, and saves 60 crawl records. Teardown clears the retry property, stops the
 * server and closes the store.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.common.datastore.Text;
import com.evsaro.crawler.model.Crawler_CrawlDataDeployTable;
import com.evsaro.crawler.model.Crawler_CrawlDataTable;
import com.evsaro.crawler.model.Crawler_DeployTable;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeployTest {

    private HttpServer server;
    /**
     * A concurrent map because the server's handler thread writes the counts while the test thread
     * reads them.
     */
    private final Map<String, AtomicInteger> posts = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * Volatile because the test thread clears it while the handler thread reads it.
     */
    private volatile boolean failing = true;
    private DefaultQueueContext context;
    private Long ok;
    private Long broken;
    private Long siteId;

    /**
     * Builds the rule URL from the server's bound port, so it works only after setUp has created
     * the server.
     */
    private Long rule(String name, String path, String status) {
        return context.getDataDeployer().addDeployTable(siteId, name,
                "http://127.0.0.1:" + server.getAddress().getPort() + path, status);
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // && binds tighter than ||, so this is 500 when (path is /broken and failing) or when
            // the body lacks "data".
            int status = path.equals("/broken") && failing || !body.contains("\"data\"") ? 500 : 200;
            posts.computeIfAbsent(path + status, k -> new AtomicInteger()).incrementAndGet();
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        context = new DefaultQueueContext();
        context.initialize(new DefaultServerFactory().createConfig(null, null), new CacheMap());
        // With no retries each record is posted to /broken once, which the count of 60 failures
        // below depends on.
        System.setProperty("http.retry.count", "0");
        for (Class<?> table : new Class<?>[] { Crawler_DeployTable.class, Crawler_CrawlDataTable.class,
                Crawler_CrawlDataDeployTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        siteId = RulesServiceTest.site(context, "s");
        ok = rule("ok", "/ok", "ACTIVE");
        broken = rule("broken", "/broken", "ACTIVE");
        rule("off", "/off", "INACTIVE");
        for (int i = 0; i < 60; i++) {
            Crawler_CrawlDataTable data = new Crawler_CrawlDataTable();
            data.setSiteId(siteId);
            data.setCrawlUrl("http://localhost/" + i);
            data.setData(new Text("[{\"name\":\"n\",\"value\":\"" + i + "\"}]"));
            context.getServerConfig().save(data);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("http.retry.count");
        server.stop(0);
        context.getServerConfig().close();
    }

    private int posted(String pathAndStatus) {
        AtomicInteger count = posts.get(pathAndStatus);
        return count == null ? 0 : count.get();
    }

    @Test
    public void deploysEveryRecordToEveryActiveRule() {
        DeployService deploy = context.getDataDeployer();
        deploy.deployCrawlData(0, siteId, "deployMessages", "task");
        assertEquals(60, posted("/ok200"));
        // each success counted for the task, each result sent to the data key
        assertEquals(Integer.valueOf(60), context.getCounter().getCount(CounterKind.SCHEDULE_URL_DEPLOY_SUCCESS.name(), "task"));
        // 120 messages are 60 records times the 2 active rules, one per result, whether success or
        // failure.
        assertEquals(120, context.getCacheManager().getListCache().takeList("deployMessages").size());
        assertEquals(60, posted("/broken500"));
        assertEquals(0, posted("/off200"));
        Crawler_CrawlDataTable first = context.getServerConfig().query(Crawler_CrawlDataTable.class, null).get(0);
        // A record's deploy results map a rule id to 1 after a successful post and to -1 after a
        // failed one.
        assertEquals(Integer.valueOf(1), first.getDeployResults().get(ok));
        assertEquals(Integer.valueOf(-1), first.getDeployResults().get(broken));
    }

    @Test
    public void testsRedeploysAndReportsPerRule() {
        DeployService deploy = context.getDataDeployer();
        Long record = context.getServerConfig().query(Crawler_CrawlDataTable.class, null).get(0).getId();
        assertTrue(deploy.testDeploy(record, ok).startsWith("Deployed to"));
        assertTrue(deploy.testDeploy(record, broken).contains("500"));

        // One HTML line per active rule; the failure is kept to be sent again.
        String lines = deploy.deployToActiveRules(siteId, record);
        assertEquals(2, lines.split("<br/>").length);
        assertTrue(lines.contains("success") && lines.contains("failure"));
        // Only the failed post to the broken rule is stored as a pending row.
        assertEquals(1, context.getServerConfig().count(Crawler_CrawlDataDeployTable.class, "status == 'pending'"));

        // Once failing is cleared, /broken answers 200, so the pending row is delivered and the
        // record's result for the broken rule turns from -1 to 1.
        failing = false;
        deploy.redeployPending(0);
        assertEquals(0, context.getServerConfig().count(Crawler_CrawlDataDeployTable.class, "status == 'pending'"));
        assertEquals(Integer.valueOf(1),
                context.getCrawlDataDao().findCrawlData(record).getDeployResults().get(broken));
        // The record does not belong to site siteId + 1, so the answer is the not-found message.
        assertEquals(MessageResolver.getMessage("crawldata.notfound.deploy"), deploy.deployToActiveRules(siteId + 1, record));
    }

    @Test
    public void mistakenDeployRules() {
        try {
            context.getDataDeployer().addDeployTable(siteId, "x", "", "ACTIVE");
            fail();
        } catch (QueueException e) {
            assertEquals(MessageResolver.getMessage("invalid.url"), e.getMessage());
        }
        // No site exists with the next id, so the rule is refused with a message naming that id,
        // even though its URL is valid.
        siteId++;
        try {
            rule("x", "/x", "ACTIVE");
            fail();
        } catch (QueueException e) {
            assertEquals(MessageResolver.getMessage("site.not.found.id", siteId), e.getMessage());
        }
    }
}

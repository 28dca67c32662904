package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.crawler.stubs.SpiderNodeStub;

import com.evsaro.crawler.model.Crawler_CrawlBotTable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 3: the crawl bots, their pool, the least used pick, page fetches through them, Over Quota, and freeing them all, which
 * clears each bot's remote cache on the spider node stand-in.
 */
public class CrawlBotsTest {

    private final AppStartupListener listener = new AppStartupListener();
    private final SpiderNodeStub node = new SpiderNodeStub();
    private ServiceContext context;
    private String nodeUrl;

    @Before
    public void start() throws Exception {
        nodeUrl = "http://127.0.0.1:" + node.start(0) + "/";
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        context.getServerConfig().deleteAll(Crawler_CrawlBotTable.class, null);
        context.getSettingsStore().put("system.property.pool.size", "2");
    }

    @After
    public void stop() {
        context.getSettingsStore().put("system.property.pool.size", null);
        context.getServerConfig().deleteAll(Crawler_CrawlBotTable.class, null);
        listener.contextDestroyed(TestServletContext.event());
    }

    private Long bot(String path, long key) {
        Crawler_CrawlBotTable bot = new Crawler_CrawlBotTable();
        bot.setUrl(nodeUrl + path);
        bot.setKey(key);
        bot.setRate(10);
        return context.getCrawlBotCommands().addCrawlBot(bot);
    }

    private Crawler_CrawlBotTable find(Long id) {
        return context.getServerConfig().findById(Crawler_CrawlBotTable.class, id);
    }

    private Set<String> poolUrls() {
        Set<String> urls = new HashSet<String>();
        for (CounterEntry entry : context.getCrawlBotCommands().acquireCrawlBots()) {
            urls.add(entry.getUrl());
        }
        return urls;
    }

    @Test
    public void crawlBots() throws Exception {
        CrawlBotCommands bots = context.getCrawlBotCommands();
        assertFalse(bots.isCrawlBotAvailable());
        Long a = bot("a/", 101L);
        Long b = bot("b/", 102L);
        Long c = bot("c/", 103L);
        assertTrue(bots.isCrawlBotAvailable());
        assertEquals(Integer.valueOf(3), bots.countCrawlBots());
        assertEquals(3, bots.listCrawlBots().size());
        assertEquals("Free", find(a).getStatus());

        // the pool: at most system.property.pool.size bots, marked Busy, cached
        List<CounterEntry> pool = bots.acquireCrawlBots();
        assertEquals(2, pool.size());
        assertSame(pool, bots.acquireCrawlBots());
        assertEquals("Busy", find(pool.get(0).getId()).getStatus());
        assertEquals("Busy", find(pool.get(1).getId()).getStatus());
        Long free = a + b + c - pool.get(0).getId() - pool.get(1).getId();
        assertEquals("Free", find(free).getStatus());
        String first = pool.get(0).getUrl();
        String second = pool.get(1).getUrl();
        String spare = find(free).getUrl();

        // the least used entry is picked, earliest on ties
        CacheManager selector = context.getBotSelector();
        assertEquals(pool.get(0).getKey(), selector.selectEntry().getKey());
        assertEquals(pool.get(1).getKey(), selector.selectEntry().getKey());
        assertEquals(pool.get(0).getKey(), selector.selectEntry().getKey());

        // the daily statistic handler sets the usage counters back to 0
        context.getConfigBundle().getStatisticHandler().handle(new Event());
        assertEquals(0L, context.getCacheManager().getLbssStore().getLbss(pool.get(0).getKey()));

        // rebinding a URL puts the free bot in its place
        bots.lookupUrl(first);
        assertEquals(new HashSet<String>(Arrays.asList(second, spare)), poolUrls());
        assertEquals("Busy", find(free).getStatus());
        // a URL of no bot is not found
        assertFalse(JsonRpcApiTest.call("crawlQueueService.lookupUrl", "[\"http://none/\"]").getBoolean("result"));

        // pages are fetched through the least used bot; the one that answers Over Quota is marked
        // Invalid and leaves the pool, and the page is fetched directly
        node.setQuota(1);
        HttpRequestConfig page = new HttpRequestConfig();
        page.setUrl(nodeUrl + "works");
        assertTrue(context.getPageLoader().fetch(page).getName().contains("It works!"));
        assertTrue(context.getPageLoader().fetch(page).getName().contains("It works!"));
        assertEquals("Invalid", find(free).getStatus());
        assertEquals("Over Quota", find(free).getRemark());
        assertEquals(new HashSet<String>(Arrays.asList(second)), poolUrls());

        // freeing all: every bot Free, the pool dropped, each bot's remote cache cleared
        RemoteCacheClient client = new RemoteCacheClient(context.getProxy(), nodeUrl + "a/");
        assertEquals("OK", client.getStatus());
        assertEquals(SpiderNodeStub.VERSION, client.getVersion());
        assertEquals(1, client.getCount());
        bots.freeAllCrawlBots();
        assertFalse(context.getCrawlBotCache().containsDefaultKey());
        for (Long id : new Long[] { a, b, c }) {
            assertEquals("Free", find(id).getStatus());
        }
        SiteServiceTest.await(() -> client.getCount() == 0);
        assertEquals(1, client.getTotal());

        // update over JSON-RPC (a new URL and status), listed beside the others unchanged; delete
        assertTrue(JsonRpcApiTest.call("crawlQueueService.updateCrawlBot", "[{\"javaClass\":\""
                + Crawler_CrawlBotTable.class.getName() + "\",\"id\":" + c + ",\"url\":\"http://x/\",\"status\":\"Invalid\",\"rpcAuth\":\"k\"}]")
                .getBoolean("result"));
        JSONArray listed = JsonRpcApiTest.list("crawlQueueService.listCrawlBots", "[]");
        JSONObject changed = listed.getJSONObject(2);
        assertEquals("http://x/ Invalid k", changed.get("url") + " " + changed.get("status") + " " + changed.get("rpcAuth"));
        assertEquals(nodeUrl + "b/ Free", listed.getJSONObject(1).get("url") + " " + listed.getJSONObject(1).get("status"));
        assertTrue(bots.deleteCrawlBot(a));
        assertEquals(Integer.valueOf(2), bots.countCrawlBots());
    }
}

package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.caucho.hessian.server.HessianSkeleton;
import com.evsaro.crawler.model.Crawler_CrawlInfoCacheTable;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 7 of part D: the crawl info of remote crawlers (CrawlInfoCacheService over a Hessian
 * crawler on a local server) and the slices' crawl results (DataCrawler).
 */
public class CrawlInfoTest {

    private final AppStartupListener listener = new AppStartupListener();
    private final AtomicInteger calls = new AtomicInteger();
    private ServiceContext context;
    private HttpServer server;
    private String url;

    @Before
    public void start() throws Exception {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        context.getServerConfig().deleteAll(Crawler_CrawlInfoCacheTable.class, null);
        CrawlerClient crawler = md5 -> {
            calls.incrementAndGet();
            return "none".equals(md5) ? null : crawl("remote " + md5);
        };
        HessianSkeleton skeleton = new HessianSkeleton(crawler, CrawlerClient.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/crawler", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                skeleton.invoke(exchange.getRequestBody(), out);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/crawler";
    }

    @After
    public void stop() {
        server.stop(0);
        listener.contextDestroyed(TestServletContext.event());
    }

    static CrawlResult crawl(String label) {
        CrawlResult crawl = new CrawlResult();
        crawl.setLabel(label);
        crawl.setNextUrl("http://next.example/");
        return crawl;
    }

    private Long store(String md5, String label, long time) {
        Crawler_CrawlInfoCacheTable row = new Crawler_CrawlInfoCacheTable();
        row.setMd5Digest(md5);
        row.setCrawlDataForm(crawl(label));
        row.setCreateDate(new Date(time));
        return (Long) context.getServerConfig().save(row).primaryKey();
    }

    private long rows(String md5) {
        return context.getServerConfig().count(Crawler_CrawlInfoCacheTable.class, "md5Digest == :p0", md5);
    }

    @Test
    public void cacheThenStoreThenCrawler() {
        CrawlInfoCache info = context.getCrawlInfoService();

        CrawlResult fetched = info.fetch("k1", url);
        assertEquals("remote k1", fetched.getLabel());
        assertEquals("http://next.example/", fetched.getUrl());
        assertEquals(1, calls.get());
        assertEquals(1, rows("k1"));
        CrawlResult again = info.fetch("k1", url);
        assertEquals("remote k1", again.getLabel());
        assertNotSame(fetched, again);
        assertEquals(1, calls.get());

        store("k2", "older", 1000L);
        store("k2", "newest", 2000L);
        assertEquals("newest", info.fetch("k2", url).getLabel());
        assertEquals(1, calls.get());

        assertNull(info.fetch("none", url));
        assertEquals(0, rows("none"));

        assertTrue(info.removeByMd5("k1"));
        assertEquals(0, rows("k1"));
        assertEquals("remote k1", info.fetch("k1", url).getLabel());
        assertEquals(3, calls.get());
    }

    @Test
    public void sliceCrawlResult() {
        Long slice = store("s", "slice label", 1000L);
        String json = new DataCrawler(context).crawlData(null, slice);
        assertEquals("slice label", new TypeToken<CrawlResult>() {}.fromJson(json).getLabel());
        assertNull(new DataCrawler(context).crawlData(null, slice + 1000));
    }
}

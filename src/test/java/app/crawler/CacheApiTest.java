/*
 * Checks a spider app's remote cache through CacheApi against a local HTTP node stub. The app is
 * registered with the stub's address, and its entries are then saved, queried, read all together
 * and reset. The context is built straight from DefaultQueueContext with no listener, and spider
 * rows are deleted before and after.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.crawler.stubs.SpiderNodeStub;

import org.junit.Test;

/** The remote cache of a spider app (CacheApi), kept by the node stand-in. */
public class CacheApiTest {

    @Test
    public void saveQueryGetAndReset() throws Exception {
        SpiderNodeStub node = new SpiderNodeStub();
        DefaultQueueContext context = new DefaultQueueContext();
        context.initialize(new DefaultServerFactory().createConfig(null, null), new CacheMap());
        try {
            context.getServerConfig().deleteAll(SpiderSubmission.class, null);
            Long app = context.getSpiderRepository().insertSpider(
                    new SpiderSubmission(null, "http://127.0.0.1:" + node.start(0) + "/", "n", 1, "s"));
            CacheApi api = context.getCacheApi();
            // All three saves report success, yet the node gets only one request, and the first
            // value is the one that stays: "{}" and null leave it unchanged.
            assertTrue(api.save(1L, app, 5L, "k", "{\"a\":\"1\"}"));
            assertTrue(api.save(1L, app, 5L, "k", "{}"));
            assertTrue(api.save(1L, app, 5L, "k", null));
            assertEquals(1, node.getCount());
            assertEquals("{\"a\":\"1\"}", api.query(1L, app, "k"));
            assertNull(api.query(1L, app, "none"));
            // getApi returns every key of the app in one JSON object.
            assertEquals("{\"k\":{\"a\":\"1\"}}", api.getApi(1L, app));
            assertTrue(api.resetCache(1L, app));
            assertEquals("{}", api.getApi(1L, app));
            try {
                // An app id with no spider row is rejected with a QueueException.
                api.getApi(1L, app + 1);
                fail();
            } catch (QueueException expected) {
            }
        } finally {
            // The finally block clears the rows and closes the database even when an assertion
            // fails.
            context.getServerConfig().deleteAll(SpiderSubmission.class, null);
            context.getServerConfig().close();
        }
    }
}

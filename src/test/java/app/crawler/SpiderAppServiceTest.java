/*
 * Tests SpiderAppService end to end inside a started program context, using a local spider node
 * server and a second local HTTP server that answers every path with plain "Hello". Setup starts
 * both servers on free ports. It sets the per-user limit through the spider.maxNum system property
 * before the startup listener runs, and clears stored SpiderSubmission rows so counts begin at
 * zero. Teardown clears them again and removes the property. The single test is one ordered
 * sequence on shared stored state: rejected creates, accepted creates, the limit, updates,
 * cross-user checks, query, status and removal. Later assertions depend on the ids and counts left
 * by earlier steps.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.crawler.stubs.SpiderNodeStub;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 4: spider apps. Create and update check the URL, the node's works page and its version
 * information, and the per-user maximum; query, remove and status, against the node stand-in.
 */
public class SpiderAppServiceTest {

    private final AppStartupListener listener = new AppStartupListener();
    private final SpiderNodeStub node = new SpiderNodeStub();
    /**
     * Answers 200 "Hello" on any path, so it gives a reachable URL that is not a spider node.
     */
    private HttpServer other;
    private ServiceContext context;
    private SpiderAppService apps;
    private String nodeUrl;
    private String otherUrl;

    @Before
    public void start() throws Exception {
        // Port 0 lets the node bind a free port; start returns the port actually bound, and the
        // trailing slash matches the form stored URLs are compared against.
        nodeUrl = "http://127.0.0.1:" + node.start(0) + "/";
        // a server that answers, but is no spider node
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] body = "Hello".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        otherUrl = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
        // Set before contextInitialized so the started program reads a maximum of two apps per
        // user; the refused third create for user 1 relies on it.
        System.setProperty("spider.maxNum", "2");
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        // Removes rows left in the shared store, so countByUser for user 1 starts from zero.
        context.getServerConfig().deleteAll(SpiderSubmission.class, null);
        apps = new SpiderAppService(context);
    }

    @After
    public void stop() {
        context.getServerConfig().deleteAll(SpiderSubmission.class, null);
        listener.contextDestroyed(TestServletContext.event());
        System.clearProperty("spider.maxNum");
        other.stop(0);
    }

    /**
     * Passes only if call throws a QueueException whose message equals message exactly; a normal
     * return fails the test, and any other exception type propagates uncaught.
     */
    private static void refused(Runnable call, String message) {
        try {
            call.run();
            fail();
        } catch (QueueException expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    @Test
    public void spiderApps() {
        // a bad URL, and a server that is no spider node
        String invalid = MessageResolver.getMessage("invalid.url");
        // A malformed string and null both give the same invalid.url message, and update rejects
        // an ftp scheme with that message too.
        refused(() -> apps.create(1L, "not a url", "x", 10, null), invalid);
        refused(() -> apps.create(1L, null, "x", 10, null), invalid);
        refused(() -> apps.update(1L, 1L, "ftp://127.0.0.1/", "x", 10, null), invalid);
        // A URL that answers but does not serve the node's works page gets app.work.exception, and
        // the count check after it shows nothing was stored.
        refused(() -> apps.create(1L, otherUrl, "x", 10, null), MessageResolver.getMessage("app.work.exception"));
        assertEquals(Integer.valueOf(0), context.getSpiderRepository().countByUser(1L));

        // create: the URL gets its "/", the node's version information is kept
        Long a = apps.create(1L, nodeUrl + "a", "first", 10, "every 10 minutes");
        SpiderSubmission stored = context.getServerConfig().findById(SpiderSubmission.class, a);
        assertEquals(nodeUrl + "a/", stored.getUrl());
        assertEquals("first", stored.getName());
        assertEquals(SpiderNodeStub.VERSION, stored.getVersion());
        assertEquals(SpiderNodeStub.PROJECT, stored.getProject());
        assertEquals(Long.valueOf(1L), stored.getOwnerId());
        assertEquals(SpiderSubmission.ENABLED, stored.getStatus());

        // the per-user maximum (spider.maxNum = 2)
        Long b = apps.create(1L, nodeUrl + "b/", "second", 10, null);
        refused(() -> apps.create(1L, nodeUrl + "c/", "third", 10, null),
                MessageResolver.getMessage("permissions.spider.max.num", 2));
        // The same call is also expected to throw SpiderLimitException, which the refused check
        // above accepted as a QueueException.
        try {
            apps.create(1L, nodeUrl + "c/", "third", 10, null);
            fail();
        } catch (SpiderLimitException expected) {
        }
        // The limit is per owner: user 2's first app is accepted, and user 1's count stays at 2.
        Long c = apps.create(2L, nodeUrl + "c/", "other user's", 10, null);
        assertEquals(Integer.valueOf(2), context.getSpiderRepository().countByUser(1L));

        // update: checked like create; the owner stays
        assertTrue(apps.update(1L, a, nodeUrl + "z", "renamed", 5, "every day 01:00"));
        stored = context.getServerConfig().findById(SpiderSubmission.class, a);
        assertEquals(nodeUrl + "z/", stored.getUrl());
        assertEquals("renamed", stored.getName());
        assertEquals(Integer.valueOf(5), stored.getInterval());
        assertEquals(Long.valueOf(1L), stored.getOwnerId());
        // c + 100 is an id no app has, so update returns false instead of throwing.
        assertFalse(apps.update(1L, c + 100, nodeUrl, "none", 5, null));
        refused(() -> apps.update(1L, a, otherUrl, "x", 5, null), MessageResolver.getMessage("app.work.exception"));
        // another user's app is neither updated nor removed
        assertFalse(apps.update(2L, a, nodeUrl + "y", "taken", 5, null));
        assertFalse(apps.remove(2L, a));
        assertEquals("renamed", context.getServerConfig().findById(SpiderSubmission.class, a).getName());

        // query lists the apps as JSON
        String json = apps.query(1L);
        assertTrue(json, json.startsWith("[{") && json.contains("\"name\":\"renamed\"")
                && json.contains("\"name\":\"second\""));

        // status: asked of the node; nothing when no node answers
        assertEquals("OK", apps.getSpiderStatusBo(nodeUrl + "a/"));
        assertNull(apps.getSpiderStatusBo(otherUrl));

        // remove
        assertTrue(apps.remove(1L, b));
        assertFalse(apps.remove(1L, b));
        assertEquals(Integer.valueOf(1), context.getSpiderRepository().countByUser(1L));
    }
}

/*
 * Exercises the page loader and the login helpers against a local HttpServer. Its one handler
 * records the method, some headers and the body of the latest request in seen, then answers by
 * path: a GBK page, a page naming its charset only in a meta tag, a redirect, a failing path that
 * counts calls, a slow path, a login that may set a cookie, a page that checks it, and "ok"
 * otherwise. The assertions read the decoded text from TaskConfig's name, the charset from its
 * source and the final URL from its type. Setup starts the application and server; teardown clears
 * the proxy exclusions and stops both.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpFetchTest {

    private final AppStartupListener listener = new AppStartupListener();
    private PageLoader loader;
    private HttpServer server;
    private String base;
    /**
     * Written by the server thread and read by the test after the fetch returns; each request
     * overwrites it, so it only ever shows the latest request.
     */
    private final Map<String, String> seen = new HashMap<String, String>();
    /**
     * Atomic because the server thread increments it while the test thread reads it.
     */
    private final AtomicInteger failures = new AtomicInteger();

    /** Answers the exchange with the status, content type and body (the other tests' page servers use it too). */
    static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void start() throws IOException {
        listener.contextInitialized(TestServletContext.event());
        loader = ServiceRegistry.getInstance().getServiceContext().getPageLoader();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.put("method", exchange.getRequestMethod());
            seen.put("agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            seen.put("referer", exchange.getRequestHeaders().getFirst("Referer"));
            seen.put("x", exchange.getRequestHeaders().getFirst("X-Test"));
            seen.put("host", exchange.getRequestHeaders().getFirst("Host"));
            // Read for every request, so GETs record an empty body and the /login case can inspect
            // what was posted.
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            switch (path) {
            case "/gbk":
                // The charset comes only from the Content-Type header, and the bytes are valid
                // only in GBK.
                answer(exchange, 200, "text/html; charset=GBK", "\u4e2d\u6587".getBytes(Charset.forName("GBK")));
                break;
            case "/meta":
                // No charset in the header, so the loader has to find ISO-8859-1 in the meta tag
                // to read the é byte.
                answer(exchange, 200, "text/html", ("<html><head><meta charset=\"ISO-8859-1\"></head>\u00e9</html>")
                        .getBytes(StandardCharsets.ISO_8859_1));
                break;
            case "/moved":
                exchange.getResponseHeaders().set("Location", "/gbk");
                // Length -1 means the redirect has no body.
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                break;
            case "/broken":
                failures.incrementAndGet();
                answer(exchange, 500, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                break;
            case "/slow":
                try {
                    // Sleeps far longer than the read timeout the slow-fetch test sets.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                answer(exchange, 200, "text/plain", new byte[0]);
                break;
            case "/login":
                // A session cookie only for the right password, then on to the start page.
                if (seen.get("body").contains("pass=b")) {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
                }
                exchange.getResponseHeaders().set("Location", "/start");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                break;
            case "/check":
                answer(exchange, 200, "text/html; charset=UTF-8",
                        ("session=abc".equals(cookie) ? "Welcome" : "Please log in").getBytes(StandardCharsets.UTF_8));
                break;
            default:
                answer(exchange, 200, "text/html; charset=UTF-8", "ok".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
        listener.contextDestroyed(TestServletContext.event());
    }

    /**
     * Retries start at 0, so each fetch makes one attempt unless the test raises the count.
     */
    private HttpRequestConfig config(String path) {
        HttpRequestConfig config = new HttpRequestConfig();
        config.setUrl(base + path);
        config.setRetryCount(0);
        return config;
    }

    @Test
    public void fetchesAndPostsPages() throws Exception {
        HttpRequestConfig get = config("/gbk");
        get.setUserAgent("agent/1");
        get.setReferer("http://127.0.0.1/ref");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Test", "yes");
        // This map reaches the server as request headers; the X-Test value is checked below.
        get.setFormParams(headers);
        TaskConfig page = loader.fetch(get);
        assertEquals("\u4e2d\u6587", page.getName());
        assertEquals("GBK", page.getSource());
        assertEquals("GET", seen.get("method"));
        assertEquals("agent/1", seen.get("agent"));
        assertEquals("http://127.0.0.1/ref", seen.get("referer"));
        assertEquals("yes", seen.get("x"));

        assertEquals("ISO-8859-1", loader.fetch(config("/meta")).getSource());
        // The 302 is followed to /gbk, and the page's type reports the final URL.
        assertEquals(base + "/gbk", loader.fetch(config("/moved")).getType());

        HttpRequestConfig post = config("/form");
        // Setting a body makes load send a POST carrying that body.
        post.setBody("a=1&b=2");
        loader.load(post);
        assertEquals("POST", seen.get("method"));
        assertEquals("a=1&b=2", seen.get("body"));

        // Through a proxy: the proxy (here the same local server) gets the request for the host;
        // a host that http.nonProxyHosts (proxy.host.excludes) names is fetched directly.
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
        HttpRequestConfig proxied = config("/");
        proxied.setUrl("http://crawler.invalid/page");
        // crawler.invalid is a reserved name that never resolves, so this fetch can only succeed
        // by going through the proxy, which here is the local server.
        proxied.setProxy(new Proxy(Proxy.Type.HTTP, server.getAddress()));
        assertEquals("ok", loader.fetch(proxied).getName());
        assertEquals("crawler.invalid", seen.get("host"));
        HttpRequestConfig direct = config("/");
        // This proxy port has no listener, and the request succeeds only because 127.* matches
        // http.nonProxyHosts and it goes direct.
        direct.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
        assertEquals("ok", loader.fetch(direct).getName());
    }

    @Test
    public void failuresAreRetriedThenThrown() {
        HttpRequestConfig broken = config("/broken");
        // One first attempt plus 2 retries makes 3 requests to /broken before the IOException.
        broken.setRetryCount(2);
        try {
            loader.fetch(broken);
            fail();
        } catch (IOException expected) {
            assertEquals(3, failures.get());
        }
        HttpRequestConfig slow = config("/slow");
        // A timeout of 1 is far below the 2500 ms sleep, so the read times out and
        // SocketTimeoutException reaches the caller.
        slow.setReadTimeout(1);
        try {
            loader.fetch(slow);
            fail();
        } catch (IOException expected) {
            assertTrue(expected instanceof java.net.SocketTimeoutException);
        }
    }

    @Test
    public void loginTestAndCookieFetchThroughTheRequestSettings() {
        SiteRuleService settings = new SiteRuleService(ServiceRegistry.getInstance().getServiceContext());
        // The clients' argument order: user agent, method, login URL, keyword, cookie, check user
        // agent, headers, check URL, login body.
        assertTrue(settings.loginTest(1L, "agent", "POST", base + "/login", "Welcome", null, "agent", null,
                base + "/check", "user=a&pass=b"));
        assertFalse(settings.loginTest(1L, "agent", "POST", base + "/login", "Welcome", null, "agent", null,
                base + "/check", "user=a&pass=wrong"));
        // The cookie comes back as name=value with a trailing semicolon; its Path attribute is
        // dropped.
        assertEquals("session=abc;", settings.loginCookie(1L, "agent", "POST", base + "/login", "agent", null,
                "user=a&pass=b"));
    }
}

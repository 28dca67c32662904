/*
 * Runs rule tests for a site whose request settings use cookie mode "2", against a local
 * HttpServer that plays a login-protected site. The /login handler sets a session cookie only for
 * a POST with the expected form body. /secret and /check answer by whether the request's Cookie
 * header holds the current token. The logins and checks counters let the test tell whether a crawl
 * logged in again or only checked its kept cookie. Changing token makes the server forget every
 * earlier session.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DataRulesVerTable;
import com.evsaro.crawler.model.Crawler_HttpRequestTable;
import com.evsaro.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Login pages (RuleCrawler.fetchWithReferer, isCachedPageMatch) for request
 * settings with cookie mode "2", crawled from a local server.
 */
public class LoginPagesTest {

    private final AppStartupListener listener = new AppStartupListener();
    /**
     * Counts POST requests to /login, whatever their body.
     */
    private final AtomicInteger logins = new AtomicInteger();
    /**
     * Counts requests to /check.
     */
    private final AtomicInteger checks = new AtomicInteger();
    /**
     * Volatile because the server's handler threads read it while the test thread changes it.
     */
    private volatile String token = "t1";
    private ServiceContext context;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        // Emptied so that the site, rule and request-setting rows come only from this test.
        for (Class<?> table : new Class<?>[] { Crawler_SiteTable.class, Crawler_DataRulesTable.class,
                Crawler_DataRulesVerTable.class, Crawler_HttpRequestTable.class }) {
            context.getServerConfig().deleteAll(table, null);
        }
        // Port 0 lets the system pick a free port. base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> {
            // The \A delimiter makes the whole body one token. An empty body has no token, hence
            // the hasNext check.
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            if ("POST".equals(exchange.getRequestMethod())) {
                logins.incrementAndGet();
                // Only this exact body earns a cookie. Any other POST, or a GET, still gets the
                // form page and no session.
                if ("user=a&pass=b".equals(body)) {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
                }
            }
            send(exchange, "<form method=\"post\"></form>");
        });
        server.createContext("/secret", exchange -> send(exchange,
                loggedIn(exchange) ? "<h1>Welcome member</h1>" : "<h1>Please log in</h1>"));
        server.createContext("/check", exchange -> {
            checks.incrementAndGet();
            send(exchange, loggedIn(exchange) ? "Logged in" : "anonymous");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private boolean loggedIn(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        // A cookie from before a token change no longer matches, which is how the test makes the
        // server forget a session.
        return cookie != null && cookie.contains("session=" + token);
    }

    private static void send(HttpExchange exchange, String html) throws IOException {
        HttpFetchTest.answer(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stop() {
        server.stop(0);
        listener.contextDestroyed(TestServletContext.event());
    }

    @Test
    public void loginCookiesAreUsedAndKept() throws Exception {
        Crawler_HttpRequestTable settings = new Crawler_HttpRequestTable(null, "login", base + "/login", "GET",
                "TestAgent", null, null, null, null, "u1");
        // Mode "2" with a login method, params and a check URL. "Logged in" is the text /check
        // answers only for a valid session.
        settings.setCookieGetMethod("2");
        settings.setLoginMethod("POST");
        settings.setLoginURLParams("user=a&pass=b");
        settings.setLoginCheck(true);
        settings.setLoginCode("Logged in");
        settings.setLoginCodeURL(base + "/check");
        SiteInfo site = new SiteInfo();
        site.setName("members");
        site.setUrl(base + "/");
        // insert answers the setting's id, which links the site to these settings.
        site.setHttpRequestId(context.getHttpRequestDao().insert(settings));
        Long siteId = new SiteServiceImpl(context).addSite(site);
        RulesServiceImpl rules = new RulesServiceImpl(context);
        // The rule takes the h1 text, so the result shows whether /secret served the member page
        // or the login prompt.
        rules.addRulesTable(RuleTestOnHtmlTest.rule(siteId, "title", "xpath", "//h1", null));

        // the first crawl logs in and uses the login's cookie
        assertTrue(rules.runRulesTest(siteId, null, base + "/secret", null, null).getContent()
                .contains("Data:[title>Welcome member]"));
        assertEquals(1, logins.get());

        // the cookies were kept: the next crawl checks the login page and does not log in again
        assertTrue(rules.runRulesTest(siteId, null, base + "/secret", null, null).getContent()
                .contains("Data:[title>Welcome member]"));
        assertEquals(1, logins.get());
        // The count is one after two crawls, so the first crawl logged in without calling the
        // check URL.
        assertEquals(1, checks.get());

        // once the server forgets the session, the check fails and the crawl logs in again
        token = "t2";
        assertTrue(rules.runRulesTest(siteId, null, base + "/secret", null, null).getContent()
                .contains("Data:[title>Welcome member]"));
        // The second login gets a cookie for "t2", which is why the page again shows the member
        // heading.
        assertEquals(2, logins.get());
    }
}

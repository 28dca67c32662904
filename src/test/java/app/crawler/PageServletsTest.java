/*
 * Calls ViewCodeServlet and ProxyServlet through doGet, with dynamic-proxy request and response
 * objects, for a page a local HttpServer serves in ISO-8859-1. Each servlet answers a 401 message
 * until the account profile grants its morePermissions flag. The view test expects the raw page
 * after a timing header. The proxy test expects a rewritten page: absolute links made full,
 * scripts and event handlers gone, and a base tag and marker script added.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_SiteTable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The view code servlet and the XPath proxy servlet, on a page from a
 * local server.
 */
public class PageServletsTest {

    /**
     * Holds the parts the proxy must handle: a script, onload and onclick handlers, a javascript:
     * link, root-relative links to rewrite, a relative link to keep, and a non-ASCII title to
     * check the encoding.
     */
    private static final String PAGE = "<html><head><script>alert(1)</script><title>Caf\u00e9</title></head>"
            + "<body onload=\"start()\"><a href=\"/a/b.html\" onclick=\"go()\">b</a>"
            + "<a href=\"javascript:void(0)\">j</a><img src=\"/img.png\"><a href=\"rel.html\">r</a></body></html>";

    private final AppStartupListener listener = new AppStartupListener();
    private ServiceContext context;
    private HttpServer server;
    private String base;
    private Long siteId;

    @Before
    public void start() throws Exception {
        listener.contextInitialized(TestServletContext.event());
        context = ServiceRegistry.getInstance().getServiceContext();
        context.getServerConfig().deleteAll(Crawler_SiteTable.class, null);
        // Creates a site row whose id is passed to the servlets as siteId.
        siteId = RulesServiceTest.site(context, "pages");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server matches contexts by path prefix, so every path starting with /dir gets the
        // page, including /dir$2/page.html used later.
        server.createContext("/dir", PageServletsTest::send);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(HttpExchange exchange) throws java.io.IOException {
        // Encoded and labelled ISO-8859-1, so é is a single byte on the wire.
        HttpFetchTest.answer(exchange, 200, "text/html; charset=ISO-8859-1", PAGE.getBytes(StandardCharsets.ISO_8859_1));
    }

    @After
    public void stop() {
        server.stop(0);
        listener.contextDestroyed(TestServletContext.event());
    }

    /** The body of the servlet's answer, with the charset it set under "charset". */
    private Map<String, String> call(javax.servlet.http.HttpServlet servlet, Map<String, String> parameters) throws Exception {
        Map<String, String> answer = new HashMap<String, String>();
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class },
                (p, m, args) -> "getParameter".equals(m.getName()) ? parameters.get(args[0])
                        : "getRequestURL".equals(m.getName()) ? new StringBuffer("https://crawler.example/proxy") : null);
        // The response hands out a writer over a StringWriter and records any charset passed to
        // setCharacterEncoding.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (p, m, args) -> {
                    if ("getWriter".equals(m.getName())) {
                        return writer;
                    }
                    if ("setCharacterEncoding".equals(m.getName())) {
                        answer.put("charset", (String) args[0]);
                    }
                    return null;
                });
        // getMethod finds only public methods, so this works only while the servlets declare doGet
        // public.
        servlet.getClass().getMethod("doGet", HttpServletRequest.class, HttpServletResponse.class).invoke(servlet,
                request, response);
        // Flushed so that everything written reaches the StringWriter before it is read.
        writer.flush();
        answer.put("body", body.toString());
        return answer;
    }

    private Map<String, String> pageParameters() throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        // The page address is sent URL-encoded in the u parameter.
        parameters.put("u", URLEncoder.encode(base + "/dir/page.html", "UTF-8"));
        parameters.put("siteId", String.valueOf(siteId));
        return parameters;
    }

    @Test
    public void viewCode() throws Exception {
        String denied = call(new ViewCodeServlet(), pageParameters()).get("body");
        // Without the permission flag, the body carries code 401 instead of the page.
        assertTrue(denied, denied.contains("\"code\":\"401\""));
        assertTrue(denied, denied.contains("You do not have permission"));

        context.getAccount().getProfile().setValue("morePermissions.viewCodeServlet", 1);
        Map<String, String> answer = call(new ViewCodeServlet(), pageParameters());
        assertEquals("ISO-8859-1", answer.get("charset"));
        // PAGE is under 1 KB, so the length shows as 0 followed by decimals. Note the full-width
        // colon after "Content Length" and the CRLF line ends before the page, which follows
        // verbatim.
        assertTrue(answer.get("body"), answer.get("body").matches("(?s)Fetch time: \\d+ms\r\nContent Length：0\\.\\d+KB\r\n\r\n"
                + java.util.regex.Pattern.quote(PAGE)));
        // Also checks that web.xml maps this servlet class.
        assertTrue(new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/web.xml")))
                .contains("<servlet-class>app.crawler.ViewCodeServlet</servlet-class>"));
    }

    @Test
    public void xpathProxy() throws Exception {
        String denied = call(new ProxyServlet(), pageParameters()).get("body");
        assertTrue(denied, denied.contains("\"code\":\"401\""));

        context.getAccount().getProfile().setValue("morePermissions.readXPathServlet", 1);
        Map<String, String> answer = call(new ProxyServlet(), pageParameters());
        String html = answer.get("body");
        assertEquals("ISO-8859-1", answer.get("charset"));
        // Root-relative links are made absolute against the page's server. The relative link is
        // kept as written, since the base tag resolves it.
        assertTrue(html, html.contains("href=\"" + base + "/a/b.html\""));
        assertTrue(html, html.contains("src=\"" + base + "/img.png\""));
        assertTrue(html, html.contains("href=\"rel.html\""));
        assertFalse(html, html.contains("alert(1)"));
        assertFalse(html, html.contains("onload"));
        assertFalse(html, html.contains("onclick"));
        assertFalse(html, html.contains("javascript:"));
        // The base tag points at the page's folder.
        assertTrue(html, html.contains("<head><base href=\"" + base + "/dir/\"/>"));
        // The injected script sets the server URL variable and loads the marker script from that
        // server.
        assertTrue(html, html.contains("var newcrawler_server_url='http://crawler.example/';</script>"
                + "<script type=\"text/javascript\" src=\"http://crawler.example/static/xpath/mark-min.js?v2.2\""));
        // The title's é comes through the ISO-8859-1 decoding and re-encoding intact.
        assertTrue(html, html.contains("Caf\u00e9"));
        context.setServiceUrl("http://set.example/");
        html = call(new ProxyServlet(), pageParameters()).get("body");
        assertTrue(html, html.contains("var newcrawler_server_url='http://set.example/'"));
        // the page's folder is written into the base tag as text, whatever characters it holds
        Map<String, String> parameters = pageParameters();
        parameters.put("u", URLEncoder.encode(base + "/dir$2/page.html", "UTF-8"));
        html = call(new ProxyServlet(), parameters).get("body");
        assertTrue(html, html.contains("<head><base href=\"" + base + "/dir$2/\"/>"));
    }
}

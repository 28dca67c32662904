/*
 * Checks the cookie and header layer against live HTTP and against direct calls. The first test
 * has a local HttpServer set cookies, copies the response headers into an HttpHeaders list, and
 * stores the Set-Cookie values in a CookieJar through HttpCookieUtils. UrlRules then chooses which
 * cookies go back for a URL, and the spec from RuleMatcherFactory is checked for RFC 2965 and RFC
 * 2109 rules. The other tests cover cookie strings, summaries and the sample main with System.out
 * captured, then case-insensitive header lists, the three HTTP date forms, and public-suffix rule
 * files. The names and values helpers turn lists into strings so that assertions check order as
 * well as content.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The cookie and header layer: cookies from a real response kept and sent back, HttpCookieUtils,
 * and the header list, HTTP dates and the rule-list parser.
 */
public class CookieHeaderTest {

    /**
     * Keeps the jar's own order, so comparing with a list checks both which cookies survived and
     * where they sit.
     */
    private static List<String> names(List<AttributeSpec> cookies) {
        List<String> names = new ArrayList<String>();
        for (AttributeSpec cookie : cookies) {
            names.add(cookie.getName());
        }
        return names;
    }

    /**
     * Passes only when parse or validate throws MalformedCookieException. The fail call throws
     * AssertionError, which this catch does not take, so a cookie that is accepted fails the test.
     */
    private static void rejects(ResultFetcher spec, String name, String value, CookieOrigin origin) throws Exception {
        try {
            for (AttributeSpec cookie : spec.parse(new NamedValue2(name, value), origin)) {
                spec.validate(cookie, origin);
            }
            fail("accepted " + value);
        } catch (MalformedCookieException expected) {
        }
    }

    /** Set-Cookie headers of a local server are parsed, checked, kept, and sent back where they match. */
    @Test
    public void cookiesFromAResponseAreKeptAndSentBack() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when base
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/login", exchange -> {
            for (String cookie : Arrays.asList("sid=abc; Path=/app",
                    "theme=dark; expires=Fri, 01-Jan-2100 00:00:00 GMT; path=/",
                    "v1=\"x\"; Version=1; Path=/app",
                    "sec=s; secure",
                    "old=1; expires=Thu, 01 Jan 1970 00:00:00 GMT",
                    "away=1; domain=.example.com",
                    "elsewhere=1; path=/other")) {
                // add rather than set, so each value goes out as its own Set-Cookie line.
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            // A length of -1 tells HttpServer that no response body follows.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // Handles every other path, including /app/echo, and echoes the Cookie request header. A
        // request without one is answered with the text "null".
        server.createContext("/", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = String.valueOf(cookie).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            CookieJar jar = new CookieJar();
            URL login = new URL(base + "/app/login");
            HttpURLConnection connection = (HttpURLConnection) login.openConnection();
            HttpHeaders headers = new HttpHeaders();
            // HttpURLConnection files the status line under a null key; the empty list skips it,
            // so only named headers reach HttpHeaders.
            for (java.util.Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                for (String value : field.getKey() == null ? new ArrayList<String>() : field.getValue()) {
                    headers.addHeader(field.getKey(), value);
                }
            }
            connection.getInputStream().close();
            HttpCookieUtils.storeCookies(jar, login, headers.getHeaders("Set-Cookie"));
            // HttpURLConnection lists the values of a header last first
            assertEquals(Arrays.asList("sec", "v1", "theme", "sid"), names(jar.getAttributes()));
            // Index 1 is v1, whose Version=1 attribute must survive storage.
            assertEquals(1, jar.getAttributes().get(1).getVersion());
            // Date.getYear counts from 1900, so 200 plus 1900 gives 2100 for theme at index 2.
            assertEquals(2100, jar.getAttributes().get(2).getExpiry().getYear() + 1900);

            // sent back: the longest paths first, the secure cookie only over https
            URL echo = new URL(base + "/app/echo");
            // v1 and sid share /app and keep their jar order, ahead of theme on /. sec is left out
            // because the URL is http.
            assertEquals("v1=x; sid=abc; theme=dark", UrlRules.findValue(jar, echo));
            HttpURLConnection request = (HttpURLConnection) echo.openConnection();
            // The same string is then sent over a real connection, and the echo must return it
            // unchanged.
            request.setRequestProperty("Cookie", UrlRules.findValue(jar, echo));
            try (InputStream in = request.getInputStream()) {
                assertEquals("v1=x; sid=abc; theme=dark", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // "/application" starts with the characters "/app" but is not under the /app path, so
            // only the / cookie matches.
            assertEquals("theme=dark", UrlRules.findValue(jar, new URL(base + "/application")));
            // Over https sec is included, and findRules is expected to return jar order rather
            // than the longest-path order used by findValue.
            assertEquals(Arrays.asList("sec", "v1", "theme", "sid"),
                    names(UrlRules.findRules(jar, new URL("https://127.0.0.1/app/x"))));
            assertEquals(Arrays.asList("v1", "theme", "sid"), names(UrlRules.findValidRules(jar, echo)));
            assertEquals("abc", UrlRules.findValueMap(jar, echo).get("sid"));
            assertEquals(3, UrlRules.findValueMap(jar, echo).size());
            // Hosts are compared as names: localhost does not match cookies set for 127.0.0.1.
            // With no match the result is null, not an empty string.
            assertNull(UrlRules.findValue(jar, new URL("http://localhost/app/echo")));

            // a cookie that has expired since it was kept is not sent
            BasicClientCookie brief = new BasicClientCookie("brief", "1");
            // The expiry is 50 ms ahead and the sleep below is 100 ms, so the same query first
            // includes brief and then drops it, because expiry is checked at query time.
            brief.setExpiry(new Date(System.currentTimeMillis() + 50));
            jar.addCookie(brief);
            assertEquals("1", UrlRules.findValueMap(jar, echo).get("brief"));
            Thread.sleep(100);
            assertFalse(UrlRules.findValueMap(jar, echo).containsKey("brief"));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }

        // the best-match spec picks RFC 2965 for Set-Cookie2, which needs a version and checks ports
        ResultFetcher spec = new RuleMatcherFactory().create(null);
        CookieOrigin origin = new CookieOrigin("www.example.com", 80, "/app/x", false);
        List<AttributeSpec> cookies = spec.parse(new NamedValue2("Set-Cookie2",
                "c2=\"v\"; Version=\"1\"; Path=\"/app\"; Port=\"80,8080\""), origin);
        assertTrue(cookies.get(0) instanceof MutableRule);
        spec.validate(cookies.get(0), origin);
        // The Port list "80,8080" admits 8080 and refuses 81.
        assertTrue(spec.match(cookies.get(0), new CookieOrigin("www.example.com", 8080, "/app", false)));
        assertFalse(spec.match(cookies.get(0), new CookieOrigin("www.example.com", 81, "/app", false)));
        // The RFC 2965 form puts $Version first and keeps the quoted values as given.
        assertEquals("$Version=\"1\"; c2=\"v\"; $Path=\"/app\"; $Port=\"80,8080\"",
                spec.formatCookies(cookies).get(0).getValue());
        assertEquals("$Version=1", spec.getVersionHeader().getValue());
        // RFC 2109: a domain must start with a dot and lie right above the host; no public suffix
        rejects(spec, "Set-Cookie", "a=b; Version=1; Domain=example.com", origin);
        rejects(spec, "Set-Cookie", "a=b; Version=1; Domain=.example.com",
                new CookieOrigin("a.www.example.com", 80, "/", false));
        // This Set-Cookie has no Version, and it is still refused because co.uk is a public
        // suffix.
        rejects(spec, "Set-Cookie", "a=b; domain=.co.uk", new CookieOrigin("www.example.co.uk", 80, "/", false));
        // Without a version a domain lacking the leading dot is accepted and covers subdomains.
        // The default path comes from /app/x, so /app/y lies under it.
        List<AttributeSpec> wide = spec.parse(new NamedValue2("Set-Cookie", "a=b; domain=example.com"), origin);
        spec.validate(wide.get(0), origin);
        assertTrue(spec.match(wide.get(0), new CookieOrigin("shop.example.com", 80, "/app/y", false)));
        assertFalse(spec.match(wide.get(0), new CookieOrigin("example.org", 80, "/app/y", false)));
    }

    /** Cookies from a "name=value" string, from response headers, a log line, and the sample main. */
    @Test
    public void httpCookieUtils() throws Exception {
        CookieJar jar = new CookieJar();
        // Pieces are split at ';' and each value is everything after the first '=', so c gets
        // "d=e". The piece "broken", which has no '=', and the empty tail add nothing.
        HttpCookieUtils.addCookies(jar, "a=b; c=d=e;broken; ");
        // A null jar must not throw.
        HttpCookieUtils.addCookies(null, "x=y");
        HttpCookieUtils.addCookies(jar, " ");
        assertEquals(Arrays.asList("a", "c"), names(jar.getAttributes()));
        assertEquals("d=e", jar.getAttributes().get(1).getValue());
        // Cookies added from a plain string carry no domain or path restriction, so they match any
        // host and path.
        assertEquals("a=b; c=d=e", UrlRules.findValue(jar, new URL("http://any.host/any/path")));

        URL url = new URL("http://www.example.com/shop/cart");
        // Only Set-Cookie headers are read: X-Other is ignored, and "=nameless" with its empty
        // name is dropped. a=new is added as a third entry beside the host-less a=b instead of
        // replacing it.
        HttpCookieUtils.storeCookies(jar, url, new Header[] { new NamedValue2("Set-Cookie", "a=new; Max-Age=60"),
                new NamedValue2("X-Other", "z=1"), new NamedValue2("Set-Cookie", "=nameless") });
        List<AttributeSpec> kept = jar.getAttributes();
        assertEquals(Arrays.asList("a", "c", "a"), names(kept));
        assertEquals("www.example.com", kept.get(2).getDomain());
        // The default path is the request path with its last segment removed: /shop/cart gives
        // /shop.
        assertEquals("/shop", kept.get(2).getPath());
        // a=new comes first because its /shop path is longer than the others.
        assertEquals("a=new; a=b; c=d=e", UrlRules.findValue(jar, new URL("http://www.example.com/shop/")));

        StringBuilder longValue = new StringBuilder();
        // 120 characters, so the summary must cut the value at 100 and append "...". The domain
        // must also come out in lower case.
        for (int i = 0; i < 120; i++) {
            longValue.append('v');
        }
        BasicClientCookie cookie = new BasicClientCookie("n", longValue.toString());
        cookie.setDomain("Example.COM");
        cookie.setPath("/");
        String line = HttpCookieUtils.formatCookie(cookie);
        // The line is passed as the message so that a failure shows what was produced.
        assertTrue(line, line.startsWith("n=\"" + longValue.substring(0, 100) + "...\", version:0, domain:example.com, path:/, expiry:null"));
        // a cookie set without a value ("Set-Cookie: flag") is kept, and its summary shows an empty value
        HttpCookieUtils.storeCookies(jar, url, new Header[] { new NamedValue2("Set-Cookie", "flag") });
        // Index 3, since three cookies were already kept. A bare name is stored with an empty
        // value.
        assertTrue(HttpCookieUtils.formatCookie(jar.getAttributes().get(3)).startsWith("flag=\"\", version:0"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, which is swapped for a buffer here and restored in finally so
        // later output is not lost.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            HttpCookieUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").startsWith(
                "auth=AUTH_TOKEN_PLACEHOLDER; PB3_SESSION=\"SESSION_PLACEHOLDER\"; V2EX_TAB=TAB_PLACEHOLDER;"));
    }

    /** Header list and headers, the three HTTP date patterns, and the rule-list parser. */
    @Test
    public void headersDatesAndRuleLists() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader("Accept", "a");
        headers.addHeader("Host", "h");
        // A second "accept" in a different case is appended as its own entry, not merged into the
        // first.
        headers.addHeader("accept", "b");
        assertEquals("a", headers.getFirstHeader("ACCEPT").getValue());
        assertEquals("b", headers.getLastHeader("Accept").getValue());
        // Values of all entries that match without regard to case are joined with ", ". The
        // expected name is the lowercase one even though the query used "Accept".
        Header merged = headers.headerStore.getMergedHeader("Accept");
        assertEquals("accept: a, b", merged.getName() + ": " + merged.getValue());
        // The merged value splits back into two elements at the comma.
        assertEquals(2, merged.getElements().length);
        // setHeader replaces the first match in place, giving c at position 0, and leaves the
        // later "b".
        headers.setHeader("ACCEPT", "c");
        assertEquals(Arrays.asList("c", "h", "b"), values(headers.getAllHeaders()));
        // With no Expect present, setHeader appends a new entry.
        headers.setHeader("Expect", "100-continue");
        CookieIterator named = headers.getHeaderIteratorByName("accept");
        assertEquals("c", named.next().getValue());
        assertEquals("b", named.next().getValue());
        assertFalse(named.hasNext());
        // removeHeaders drops every entry whose name matches without regard to case.
        headers.removeHeaders("Accept");
        assertFalse(headers.containsHeader("accept"));
        assertEquals(Arrays.asList("h", "100-continue"), values(headers.getAllHeaders()));
        try {
            headers.addHeader("", "x");
            fail("empty name");
        } catch (IllegalArgumentException expected) {
        }

        // The RFC 1123, asctime and RFC 1036 forms of one instant must parse to equal Dates. The
        // surrounding single quotes are stripped.
        Date rfc1123 = HttpDateUtils.parseDate("Sun, 06 Nov 1994 08:49:37 GMT");
        assertEquals(rfc1123, HttpDateUtils.parseDate("Sun Nov 6 08:49:37 1994"));
        assertEquals(rfc1123, HttpDateUtils.parseDate("'Sunday, 06-Nov-1994 08:49:37 GMT'"));
        assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", HttpDateUtils.formatDate(rfc1123));
        // A GMT calendar keeps the year from shifting with the local time zone near midnight.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(HttpDateUtils.parseDate("Sunday, 06-Nov-94 08:49:37 GMT"));
        // Two-digit years land in the 2000s: 94 becomes 2094 and 00 becomes 2000.
        assertEquals(2094, calendar.get(Calendar.YEAR));
        calendar.setTime(HttpDateUtils.parseDate("Thu, 01-Jan-00 00:00:00 GMT"));
        assertEquals(2000, calendar.get(Calendar.YEAR));
        // Text that matches no pattern gives null rather than an exception.
        assertNull(HttpDateUtils.parseDate("yesterday"));

        LineRuleSink sink = new LineRuleSink();
        // The rule text mixes CRLF and LF line ends, a "//" comment, a blank line, a note after
        // whitespace, a leading dot, a "*." wildcard and "!" exceptions. ".!city.ck" is an
        // exception once its dot is removed.
        new LineRuleParser(sink).parse(new StringReader(
                "// suffixes\r\ncom\r\n\r\n.co.uk  (a note)\n*.ck\n!www.ck\n.!city.ck\nexample.org"));
        assertTrue(sink.isPublicSuffix("com"));
        // Lookup ignores case and a leading dot.
        assertTrue(sink.isPublicSuffix(".CO.UK"));
        assertTrue(sink.isPublicSuffix("example.org"));
        assertTrue(sink.isPublicSuffix("any.ck"));
        assertFalse(sink.isPublicSuffix("www.ck"));
        assertFalse(sink.isPublicSuffix("city.ck"));
        assertFalse(sink.isPublicSuffix("example.com"));
        assertFalse(sink.isPublicSuffix("// suffixes"));
        // The default sink loads a list of its own, which must include com.cn.
        assertTrue(LineRuleSink.getDefault().isPublicSuffix("com.cn"));
        StringBuilder longLine = new StringBuilder("ok\n");
        // "ok" plus 257 characters on one line, one over the 256 limit, so the parser must throw
        // IOException.
        for (int i = 0; i < 257; i++) {
            longLine.append('x');
        }
        try {
            new LineRuleParser(new LineRuleSink()).parse(new StringReader(longLine.toString()));
            fail("line over 256 characters");
        } catch (IOException expected) {
        }
    }

    private static List<String> values(Header[] headers) {
        List<String> values = new ArrayList<String>();
        for (Header header : headers) {
            values.add(header.getValue());
        }
        return values;
    }
}

/*
 * Performs a single HTTP request described by an HttpRequestConfig through HttpURLConnection,
 * following redirects by hand. open starts each hop, applying timeouts, headers, cookies and any
 * POST body. After the status is read, storeCookies copies that hop's Set-Cookie headers into the
 * config's cookie store, so the next hop's Cookie header includes them. The final body is read as
 * bytes and decoded with the charset that charsetOf picks. resolve reuses execute with a fresh
 * config only to learn a page's charset.
 */
package app.crawler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * Runs one HTTP exchange for an HttpRequestConfig and decodes the body with the charset of the
 * response (its Content-Type header, else the page's meta tag, else UTF-8). Redirects are
 * followed here, so that the cookies each one sets reach the config's cookie store; an error
 * status (400 and up) is an IOException whose message ends with the start of the error page.
 */
public final class EncodingResolver {

    /**
     * Caps how many 3xx hops are followed; the eleventh redirect response is not followed but
     * returned as the result, like any other response below 400.
     */
    private static final int MAX_REDIRECTS = 10;
    /**
     * Takes the first charset token of a Content-Type value, case-insensitively and with an
     * optional quote; for example, text/html; charset="GBK" gives GBK.
     */
    private static final Pattern HEADER_CHARSET = Pattern.compile("charset=[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern META_CHARSET =
            Pattern.compile("<meta[^>]+charset=[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);

    private EncodingResolver() {
    }

    /** A POST when the config has a body, else a GET. */
    public static HttpResponse execute(HttpRequestConfig config) throws IOException {
        return execute(config, config.getBody() != null ? "POST" : "GET");
    }

    public static HttpResponse execute(HttpRequestConfig config, String method) throws IOException {
        URL url = new URL(config.getUrl());
        for (int redirects = 0;; redirects++) {
            HttpURLConnection connection = open(config, url, method);
            int status = connection.getResponseCode();
            // Cookies are stored before the redirect check, so cookies set by a redirect response
            // reach the following request.
            storeCookies(config, url, connection);
            String location = connection.getHeaderField("Location");
            if (status >= 300 && status < 400 && location != null && redirects < MAX_REDIRECTS) {
                connection.disconnect();
                // Location is resolved against the current URL, so a relative value like /login
                // keeps the host. The method becomes GET, so a POST body is sent only on the first
                // hop.
                url = new URL(url, location);
                method = "GET";
                continue;
            }
            if (status >= 400) {
                // The error page is read as UTF-8 and cut to its first 100 characters for the
                // message; a missing error stream leaves only the status and URL.
                String error = "";
                try (InputStream in = connection.getErrorStream()) {
                    if (in != null) {
                        error = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                connection.disconnect();
                throw new IOException("Server returned HTTP " + status + " for " + url
                        + (error.isEmpty() ? "" : ": " + error.substring(0, Math.min(100, error.length()))));
            }
            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                bytes = in.readAllBytes();
            }
            String charset = charsetOf(connection.getContentType(), bytes);
            return new HttpResponse(status, url.toString(), connection.getHeaderFields(), charset,
                    new String(bytes, Charset.forName(charset)));
        }
    }

    /**
     * A connection to url through the proxy; direct when there is none, or when the host is one
     * that http.nonProxyHosts (setting "proxy.host.excludes") names, such as "localhost|*.example.com".
     */
    static HttpURLConnection connect(URL url, Proxy proxy) throws IOException {
        String excludes = System.getProperty("http.nonProxyHosts");
        // Exclusions become a regex by quoting each pattern, splitting on | and letting * match
        // any run of characters. For example, localhost|*.example.com gives
        // (?i)\Qlocalhost\E|\Q\E.*\Q.example.com\E, which matches api.example.com.
        boolean direct = proxy == null || excludes != null && url.getHost().matches(
                "(?i)\\Q" + excludes.replace("|", "\\E|\\Q").replace("*", "\\E.*\\Q") + "\\E");
        return (HttpURLConnection) url.openConnection(direct ? Proxy.NO_PROXY : proxy);
    }

    private static HttpURLConnection open(HttpRequestConfig config, URL url, String method) throws IOException {
        HttpURLConnection connection = connect(url, config.getProxy());
        // Automatic redirects are off so that execute sees every hop and can capture its cookies.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(config.getConnectTimeout());
        connection.setReadTimeout(config.getReadTimeout());
        connection.setRequestMethod(method);
        if (config.getUserAgent() != null) {
            connection.setRequestProperty("User-Agent", config.getUserAgent());
        }
        if (config.getReferer() != null) {
            connection.setRequestProperty("Referer", config.getReferer());
        }
        // formParams entries are sent as request headers and replace earlier values of the same
        // name, including User-Agent or Referer. headers then add values, so a name in both
        // carries all of them.
        if (config.getFormParams() != null) {
            for (Map.Entry<String, String> header : config.getFormParams().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (config.getHeaders() != null) {
            for (Map.Entry<String, String[]> header : config.getHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
        }
        String cookies = cookieHeader(config, url);
        if (!cookies.isEmpty()) {
            connection.setRequestProperty("Cookie", cookies);
        }
        // The body is written only for POST. A Content-Type set through formParams or headers is
        // kept; otherwise a form-encoded UTF-8 type is sent.
        if ("POST".equals(method) && config.getBody() != null) {
            connection.setDoOutput(true);
            if (connection.getRequestProperty("Content-Type") == null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(config.getBody().getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** The cookies of the store that match the URL, then those the config names. */
    private static String cookieHeader(HttpRequestConfig config, URL url) {
        // Stored cookies for the URL come first as one string, then each configured name with each
        // of its values; for example, store sid=1 plus config lang=[en] gives sid=1; lang=en.
        List<String> pairs = new ArrayList<String>();
        if (config.getCookieStore() != null) {
            String stored = UrlRules.findValue(config.getCookieStore(), url);
            if (stored != null && !stored.isEmpty()) {
                pairs.add(stored);
            }
        }
        if (config.getCookies() != null) {
            for (Map.Entry<String, String[]> cookie : config.getCookies().entrySet()) {
                for (String value : cookie.getValue()) {
                    pairs.add(cookie.getKey() + "=" + value);
                }
            }
        }
        return String.join("; ", pairs);
    }

    private static void storeCookies(HttpRequestConfig config, URL url, HttpURLConnection connection) {
        if (config.getCookieStore() == null) {
            return;
        }
        List<Header> cookies = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // Set-Cookie and Set-Cookie2 headers are both collected, matched case-insensitively;
            // the null key of the status line never matches.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) || "Set-Cookie2".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    cookies.add(new NamedValue2(header.getKey(), value));
                }
            }
        }
        HttpCookieUtils.storeCookies(config.getCookieStore(), url, cookies.toArray(new Header[0]));
    }

    private static String charsetOf(String contentType, byte[] body) {
        Matcher header = HEADER_CHARSET.matcher(contentType == null ? "" : contentType);
        // Only the first 4096 bytes are scanned for a meta tag, decoded as ISO-8859-1 so that each
        // byte maps to one character whatever the real encoding.
        Matcher meta = META_CHARSET.matcher(new String(body, 0, Math.min(body.length, 4096), StandardCharsets.ISO_8859_1));
        String charset = header.find() ? header.group(1) : meta.find() ? meta.group(1) : "UTF-8";
        // The header charset wins over the meta tag, and a name that Charset.isSupported rejects
        // also falls back to UTF-8.
        return Charset.isSupported(charset) ? charset : "UTF-8";
    }

    /** The charset the page at url comes in (fetched with config's settings); fallback when it cannot be fetched. */
    public static String resolve(HttpRequestConfig config, String url, String fallback) {
        // A fresh config carries only the URL, proxy and timeouts, so no cookies, headers or body
        // from the caller's config are sent.
        HttpRequestConfig request = new HttpRequestConfig();
        request.setUrl(url);
        request.setProxy(config.getProxy());
        request.setConnectTimeout(config.getConnectTimeout());
        request.setReadTimeout(config.getReadTimeout() / 1000);
        try {
            return execute(request, "GET").getCharset();
        } catch (IOException e) {
            return fallback;
        }
    }
}

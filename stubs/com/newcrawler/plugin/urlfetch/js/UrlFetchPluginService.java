/*
 * STAND-IN. This class stands in for the outside URL-fetch plugin
 * com.newcrawler.plugin.urlfetch.js.UrlFetchPluginService, a separately shipped plugin that loads a
 * page in a browser-like script engine. That plugin cannot be had, so this stand-in fetches the page
 * for real through HttpURLConnection and runs no script: the content is the page as the server
 * sends it, and the scripts the page names are only listed (includeJS), minus those the
 * "js.filter.regexs" setting excludes.
 */
package com.newcrawler.plugin.urlfetch.js;

import com.evsaro.plugin.UrlFetchPlugin;
import com.evsaro.plugin.bo.UrlFetchPluginBo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a page with the bo's headers, Accept, User-Agent, Referer and Cookie, following up to
 * ten redirects. Settings read from the bo's crawler parameters: "timeout.connection" and
 * "timeout.read" (milliseconds, default 15000 and 40000), "js.filter.regexs" (regexes, one per
 * line or separated by commas) with "js.filter.type" "exclude" (default) or "include".
 */
public class UrlFetchPluginService implements UrlFetchPlugin {

    private static final int MAX_REDIRECTS = 10;
    private static final Pattern HEADER_CHARSET = Pattern.compile("charset=[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern META_CHARSET = Pattern.compile("<meta[^>]+charset=[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern SCRIPT_SRC = Pattern.compile("<script[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * Returns content, realURL (the URL reached after redirects), encoding, cookies (the
     * Set-Cookie values), headers (response headers by URL), includeJS and exceptionURL (empty:
     * no script is loaded). An unreachable page or an HTTP error status throws IOException.
     */
    @Override
    public Map<String, Object> execute(UrlFetchPluginBo bo) throws IOException {
        Map<String, String> params = bo.getCrawlerParams() == null ? new HashMap<String, String>() : bo.getCrawlerParams();
        URL url = new URL(bo.getUrl());
        String cookie = bo.getCookie();
        List<String> cookies = new ArrayList<String>();
        Map<String, Map<String, List<String>>> headersByUrl = new LinkedHashMap<String, Map<String, List<String>>>();
        for (int redirects = 0;; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(millis(params.get("timeout.connection"), 15000));
            connection.setReadTimeout(millis(params.get("timeout.read"), 40000));
            if (bo.getHeaders() != null) {
                for (Map.Entry<String, String> header : bo.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            setIfPresent(connection, "Accept", bo.getAccept());
            setIfPresent(connection, "User-Agent", bo.getUserAgent());
            setIfPresent(connection, "Referer", bo.getReferer());
            setIfPresent(connection, "Cookie", cookie);
            int status = connection.getResponseCode();
            headersByUrl.put(url.toString(), withoutStatusLine(connection.getHeaderFields()));
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    cookies.addAll(header.getValue());
                    cookie = joinCookies(cookie, header.getValue());
                }
            }
            String location = connection.getHeaderField("Location");
            if (status >= 300 && status < 400 && location != null && redirects < MAX_REDIRECTS) {
                connection.disconnect();
                url = new URL(url, location);
                continue;
            }
            if (status >= 400) {
                connection.disconnect();
                throw new IOException("Server returned HTTP " + status + " for " + url);
            }
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                body = in.readAllBytes();
            }
            String charset = charsetOf(connection.getContentType(), body);
            String content = new String(body, Charset.forName(charset));
            Map<String, Object> result = new HashMap<String, Object>();
            result.put(RETURN_DATA_KEY_CONTENT, content);
            result.put(RETURN_DATA_KEY_REALURL, url.toString());
            result.put(RETURN_DATA_KEY_ENCODING, charset);
            result.put(RETURN_DATA_KEY_COOKIES, cookies);
            result.put(RETURN_DATA_KEY_HEADERS, headersByUrl);
            result.put(RETURN_DATA_KEY_INCLUDE_JS, scripts(url, content, params));
            result.put(RETURN_DATA_KEY_EXCEPTION_URL, new ArrayList<String>());
            return result;
        }
    }

    /** Holds no resources. */
    @Override
    public void destory() {
    }

    private static int millis(String value, int fallback) {
        try {
            return value == null || value.trim().isEmpty() ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void setIfPresent(HttpURLConnection connection, String name, String value) {
        if (value != null && !value.isEmpty()) {
            connection.setRequestProperty(name, value);
        }
    }

    private static Map<String, List<String>> withoutStatusLine(Map<String, List<String>> headers) {
        Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() != null) {
                copy.put(header.getKey(), header.getValue());
            }
        }
        return copy;
    }

    /** The request's cookies with the name=value pairs the response set added or replaced. */
    private static String joinCookies(String cookie, List<String> setCookies) {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        for (String part : (cookie == null ? "" : cookie).split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                pairs.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        for (String setCookie : setCookies) {
            String first = setCookie.split(";")[0];
            int eq = first.indexOf('=');
            if (eq > 0) {
                pairs.put(first.substring(0, eq).trim(), first.substring(eq + 1).trim());
            }
        }
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (joined.length() > 0) {
                joined.append("; ");
            }
            joined.append(pair.getKey()).append('=').append(pair.getValue());
        }
        return joined.toString();
    }

    /** The absolute URLs of the page's external scripts that pass the js.filter settings. */
    private static List<String> scripts(URL base, String content, Map<String, String> params) {
        List<Pattern> filters = new ArrayList<Pattern>();
        String regexes = params.get("js.filter.regexs");
        if (regexes != null) {
            for (String regex : regexes.split("[\r\n,]+")) {
                if (!regex.trim().isEmpty()) {
                    filters.add(Pattern.compile(regex.trim()));
                }
            }
        }
        boolean include = "include".equalsIgnoreCase(params.get("js.filter.type"));
        List<String> scripts = new ArrayList<String>();
        Matcher matcher = SCRIPT_SRC.matcher(content);
        while (matcher.find()) {
            String src;
            try {
                src = new URL(base, matcher.group(1)).toString();
            } catch (IOException e) {
                continue;
            }
            boolean matched = false;
            for (Pattern filter : filters) {
                matched |= filter.matcher(src).find();
            }
            if (filters.isEmpty() || matched == include) {
                scripts.add(src);
            }
        }
        return scripts;
    }

    private static String charsetOf(String contentType, byte[] body) {
        Matcher header = HEADER_CHARSET.matcher(contentType == null ? "" : contentType);
        Matcher meta = META_CHARSET.matcher(new String(body, 0, Math.min(body.length, 4096), StandardCharsets.ISO_8859_1));
        String charset = header.find() ? header.group(1) : meta.find() ? meta.group(1) : "UTF-8";
        return Charset.isSupported(charset) ? charset : "UTF-8";
    }
}

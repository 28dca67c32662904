package app.crawler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the crawler: name=value lookups and URL resolution.
 */
public final class StringUtil2 {

    private StringUtil2() {
    }

    /**
     * The value of name in source's name=value pairs (as in a query string: up to the next
     * &amp;, ;, # or whitespace), decoded from %-escapes; null when source has no such pair. For
     * example lookup("http://h/list?cat=7&amp;page=2", "page") gives "2".
     */
    public static String lookup(String source, String name) {
        if (source == null || name == null || name.isEmpty()) {
            return null;
        }
        Matcher matcher = Pattern.compile("(?:^|[?&;\\s])" + Pattern.quote(name) + "=([^&;#\\s]*)").matcher(source);
        if (!matcher.find()) {
            return null;
        }
        try {
            return java.net.URLDecoder.decode(matcher.group(1), "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return matcher.group(1);
        }
    }

    /** The URL of the folder of url ("http://h/a/b.html" gives "http://h/a/"); url itself when it is not one. */
    public static String getBaseUrl(String url) {
        try {
            URL parsed = new URL(url);
            String path = parsed.getPath();
            String folder = path.isEmpty() ? "/" : path.substring(0, path.lastIndexOf('/') + 1);
            return new URL(parsed.getProtocol(), parsed.getHost(), parsed.getPort(), folder).toString();
        } catch (MalformedURLException | NullPointerException e) {
            return url;
        }
    }

    /** link resolved against the page URL base; link itself when either is not a URL. */
    public static String toAbsoluteUrl(String base, String link) {
        if (link == null) {
            return null;
        }
        try {
            return new URL(new URL(base), link.trim()).toString();
        } catch (MalformedURLException | NullPointerException e) {
            return link;
        }
    }

    /**
     * The template filled with value: each "{0}" becomes value ("http://cdn/{0}"); a template
     * without "{0}" is a base URL that value is resolved against ("http://h/p/" and "a.png" give
     * "http://h/p/a.png"). Null when either is null.
     */
    public static String fillTemplate(String template, String value) {
        if (template == null || value == null) {
            return null;
        }
        return template.contains("{0}") ? template.replace("{0}", value) : toAbsoluteUrl(template, value);
    }
}

/*
 * Selects stored attributes from a CookieStore2 that apply to a URL or origin: an attribute
 * qualifies when it is unexpired at the current instant and a matcher from RuleMatcherFactory
 * accepts it for the origin. Each URL-taking method derives an origin from host, resolved port,
 * path and an https flag, then delegates to its origin-taking counterpart, which returns the
 * matches as a list, a name-to-value map or the first formatted value. Every call copies the store
 * and builds a fresh matcher, so calls share no state.
 */
package app.crawler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlRules {
    public static List<AttributeSpec> findValidRules(final CookieStore2 cstore, final URL containingURL) {
        String host = containingURL.getHost();
        String path = containingURL.getPath();
        // Only an exact https protocol string marks the origin as secure.
        boolean secure = "https".equals(containingURL.getProtocol());
        int port = resolvePort(containingURL);
		CookieOrigin origin = new CookieOrigin(host, port, path, secure);
        return filterRules(cstore, origin);
    }
    
    
    /**
     * Returns the stored attributes that are unexpired and match the origin, in store order. An
     * empty store gives an empty list. The store is copied first, so the loop walks a snapshot.
     */
    public static List<AttributeSpec> filterRules(final CookieStore2 cookieStore, final CookieOrigin origin) {
        final List<AttributeSpec> attributes = new ArrayList<AttributeSpec>(cookieStore.getAttributes());
        final ResultFetcher matcher = new RuleMatcherFactory().create(null);
        final List<AttributeSpec> matched = new ArrayList<AttributeSpec>();
        // Taking the time once judges every attribute against the same instant.
        final Date now = new Date();
        for (final AttributeSpec attribute : attributes) {
            if (attribute.isExpired(now)) {
                continue;
            }
            if (!matcher.match(attribute, origin)) {
                continue;
            }
            matched.add(attribute);
        }
        return matched;
    }
    
    
    /**
     * Same origin construction as findValidRules; only the collection step differs.
     */
    public static Map<String, String> findValueMap(final CookieStore2 cookieStore, final URL containingURL) {
        String host = containingURL.getHost();
        String path = containingURL.getPath();
        boolean secure = "https".equals(containingURL.getProtocol());
        int port = resolvePort(containingURL);
        CookieOrigin origin = new CookieOrigin(host, port, path, secure);
        return collectValueMap(cookieStore, origin);
    }
    
    /**
     * Same filtering as filterRules, but into a HashMap keyed by name: when two matching
     * attributes share a name, the later one in store order wins, and the map does not keep store
     * order.
     */
    public static Map<String, String> collectValueMap(final CookieStore2 cookieStore, final CookieOrigin origin) {
        final List<AttributeSpec> attributes = new ArrayList<AttributeSpec>(cookieStore.getAttributes());
        final ResultFetcher matcher = new RuleMatcherFactory().create(null);
        final Map<String, String> values = new HashMap<String, String>();
        final Date now = new Date();
        for (final AttributeSpec attribute : attributes) {
            if (attribute.isExpired(now)) {
                continue;
            }
            if (!matcher.match(attribute, origin)) {
                continue;
            }
            values.put(attribute.getName(), attribute.getValue());
        }
        return values;
    }
    
    
    public static String findValue(CookieStore2 cookieStore, URL containingURL) {
        String host = containingURL.getHost();
        final String path = containingURL.getPath();
        final boolean secure = "https".equals(containingURL.getProtocol());
        final int port = resolvePort(containingURL);
        final CookieOrigin origin = new CookieOrigin(host, port, path, secure);
        return findFirstValue(cookieStore, origin);
    }
    
    /**
     * Returns null when nothing matches; otherwise the value of the first entry that formatCookies
     * builds from the matched list.
     */
    public static String findFirstValue(final CookieStore2 cookieStore, final CookieOrigin origin) {
        final List<AttributeSpec> attributes = new ArrayList<AttributeSpec>(cookieStore.getAttributes());
        final ResultFetcher matcher = new RuleMatcherFactory().create(null);
        final List<AttributeSpec> matched = new ArrayList<AttributeSpec>();
        final Date now = new Date();
        for (final AttributeSpec attribute : attributes) {
            if (attribute.isExpired(now)) {
                continue;
            }
            if (!matcher.match(attribute, origin)) {
                continue;
            }
            matched.add(attribute);
        }
        if (!matched.isEmpty()) {
            return matcher.formatCookies(matched).get(0).getValue();
        }
        return null;
    }
    
    public static List<AttributeSpec> findRules(final CookieStore2 cookieStore, final URL containingURL) {
        String host = containingURL.getHost();
        final String path = containingURL.getPath();
        final boolean secure = "https".equals(containingURL.getProtocol());
        final int port = resolvePort(containingURL);
        final CookieOrigin origin = new CookieOrigin(host, port, path, secure);
        return matchRules(cookieStore, origin);
    }
    
    
    /**
     * Gives the same result as filterRules for the same store and origin.
     */
    public static List<AttributeSpec> matchRules(final CookieStore2 cookieStore, final CookieOrigin origin) {
        final List<AttributeSpec> attributes = new ArrayList<AttributeSpec>(cookieStore.getAttributes());
        final ResultFetcher matcher = new RuleMatcherFactory().create(null);
        final List<AttributeSpec> matched = new ArrayList<AttributeSpec>();
        final Date now = new Date();
        for (final AttributeSpec attribute : attributes) {
            if (attribute.isExpired(now)) {
                continue;
            }
            if (!matcher.match(attribute, origin)) {
                continue;
            }
            matched.add(attribute);
        }
        return matched;
    }
    
    /**
     * Uses the explicit port, else the protocol's default, else 80; an https URL with no port has
     * getPort of -1, so its default 443 is returned.
     */
    private static int resolvePort(final URL url) {
        if (url.getPort() != -1) {
            return url.getPort();
        }
        if (url.getDefaultPort() != -1) {
            return url.getDefaultPort();
        }
        return 80;
    }

}

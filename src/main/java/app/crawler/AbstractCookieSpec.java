package app.crawler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.util.Args;

/**
 * Base of the cookie specs: keeps one {@link CookieValidator} per cookie attribute, makes cookies
 * from the elements of a header, checks them against their origin and matches them to requests
 * through those validators. Subclasses register the validators of their specification and make
 * the Cookie header.
 */
public abstract class AbstractCookieSpec implements ResultFetcher {

    /** Date patterns of the expires attribute; null for those of {@link HttpDateUtils}. */
    protected final String[] datePatterns;

    private final Map<String, CookieValidator> handlers = new LinkedHashMap<String, CookieValidator>();

    protected AbstractCookieSpec(final String[] datePatterns) {
        this.datePatterns = datePatterns == null ? null : datePatterns.clone();
    }

    /**
     * Sets the validator of an attribute (name in lower case).
     */
    protected void registerHandler(final String attribute, final CookieValidator handler) {
        handlers.put(attribute, handler);
    }

    /**
     * Makes the cookie of one header element, with its name and value only.
     */
    protected abstract AbstractRule createCookie(String name, String value, CookieOrigin origin);

    /**
     * The header name this spec parses: Set-Cookie, or Set-Cookie2 for RFC 2965.
     */
    protected String getHeaderName() {
        return CookieHeaders.SET_COOKIE_HEADER;
    }

    @Override
    public List<AttributeSpec> parse(final Header header, final CookieOrigin origin) throws ServiceException {
        Args.notNull(header, "Header");
        Args.notNull(origin, "Cookie origin");
        if (!getHeaderName().equalsIgnoreCase(header.getName())) {
            throw new MalformedCookieException("Unrecognized cookie header '" + header.getName() + "'");
        }
        return parse(header.getElements(), origin);
    }

    /**
     * Makes one cookie of each element: its domain is the origin's host and its path the origin's
     * directory until an attribute says otherwise; each attribute is kept and handed to its
     * validator, in the order the header gives them.
     *
     * @throws ServiceException if an element has no name or an attribute a wrong value
     */
    public List<AttributeSpec> parse(final HeaderElement[] elements, final CookieOrigin origin) throws ServiceException {
        final List<AttributeSpec> cookies = new ArrayList<AttributeSpec>(elements.length);
        for (final HeaderElement element : elements) {
            final String name = element.getName();
            if (name == null || name.trim().isEmpty()) {
                throw new MalformedCookieException("Cookie name may not be empty");
            }
            final AbstractRule cookie = createCookie(name.trim(), element.getValue(), origin);
            cookie.setPath(defaultPath(origin));
            cookie.setDomain(defaultDomain(origin));
            for (final org.apache.http.NameValuePair attribute : element.getParameters()) {
                final String attributeName = attribute.getName().toLowerCase(Locale.ROOT);
                cookie.setAttribute(attributeName, attribute.getValue());
                final CookieValidator handler = handlers.get(attributeName);
                if (handler != null) {
                    handler.parse(cookie, attribute.getValue());
                }
            }
            cookies.add(cookie);
        }
        return cookies;
    }

    /**
     * The domain of a cookie that names none: the origin's host.
     */
    protected String defaultDomain(final CookieOrigin origin) {
        return origin.getHost();
    }

    /**
     * The path of a cookie that names none: the origin's path up to, not including, its last "/"
     * ("/a/b" gives "/a"), or "/".
     */
    protected static String defaultPath(final CookieOrigin origin) {
        final String path = origin.getPath();
        final int last = path.lastIndexOf('/');
        return last <= 0 ? "/" : path.substring(0, last);
    }

    @Override
    public void validate(final AttributeSpec cookie, final CookieOrigin origin) throws MalformedCookieException {
        Args.notNull(cookie, "Cookie");
        Args.notNull(origin, "Cookie origin");
        for (final CookieValidator handler : handlers.values()) {
            handler.validate(cookie, origin);
        }
    }

    @Override
    public boolean match(final AttributeSpec cookie, final CookieOrigin origin) {
        Args.notNull(cookie, "Cookie");
        Args.notNull(origin, "Cookie origin");
        for (final CookieValidator handler : handlers.values()) {
            if (!handler.match(cookie, origin)) {
                return false;
            }
        }
        return true;
    }

    /**
     * No header announces the version this spec understands, but for RFC 2965.
     */
    @Override
    public Header getVersionHeader() {
        return null;
    }

    /**
     * The cookies with the longest paths first, as RFC 2109 asks; the order is kept otherwise.
     */
    protected static List<AttributeSpec> byPath(final List<AttributeSpec> cookies) {
        final List<AttributeSpec> sorted = new ArrayList<AttributeSpec>(cookies);
        Collections.sort(sorted, (a, b) -> pathLength(b) - pathLength(a));
        return sorted;
    }

    private static int pathLength(final AttributeSpec cookie) {
        return cookie.getPath() == null ? 1 : cookie.getPath().length();
    }

    /**
     * Tells whether the cookie's header named the attribute.
     */
    protected static boolean hasAttribute(final AttributeSpec cookie, final String name) {
        return cookie instanceof CookieAttributes && ((CookieAttributes) cookie).supportsAttribute(name);
    }

    /**
     * A host is within a domain when it is the domain (a leading dot ignored) or ends with "." and
     * the domain; a host given as an IP address only when it is the domain. A null domain, of a
     * cookie added by hand, takes every host.
     */
    protected static boolean domainMatch(final String host, final String domain) {
        if (domain == null) {
            return true;
        }
        final String name = domain.startsWith(".") ? domain.substring(1) : domain;
        if (host.equals(name)) {
            return true;
        }
        return !isIpAddress(host) && host.endsWith("." + name);
    }

    protected static boolean isIpAddress(final String host) {
        return host.indexOf(':') >= 0 || host.matches("[0-9.]+");
    }

    /**
     * A request path is within a cookie's path when it starts with it at a "/" boundary: "/a"
     * takes "/a", "/a/" and "/a/b", not "/ab". A null path takes every path.
     */
    protected static boolean pathMatch(final String requestPath, final String cookiePath) {
        if (cookiePath == null) {
            return true;
        }
        if (!requestPath.startsWith(cookiePath)) {
            return false;
        }
        return requestPath.length() == cookiePath.length() || cookiePath.endsWith("/")
                || requestPath.charAt(cookiePath.length()) == '/';
    }

    /**
     * The path attribute: the cookie is sent under its path; if strict, the origin must lie within
     * the path it sets.
     */
    protected static CookieValidator pathHandler(final boolean strict) {
        return new AbstractCookieValidator() {
            @Override
            public void parse(final SetCookie cookie, final String value) {
                cookie.setPath(value == null || value.trim().isEmpty() ? "/" : value.trim());
            }

            @Override
            public void validate(final AttributeSpec cookie, final CookieOrigin origin) throws MalformedCookieException {
                if (strict && !pathMatch(origin.getPath(), cookie.getPath())) {
                    throw new MalformedCookieException("Illegal path attribute \"" + cookie.getPath()
                            + "\". Path of origin: \"" + origin.getPath() + "\"");
                }
            }

            @Override
            public boolean match(final AttributeSpec cookie, final CookieOrigin origin) {
                return pathMatch(origin.getPath(), cookie.getPath());
            }
        };
    }

    /**
     * The max-age attribute: the cookie expires that many seconds from now (0: at once).
     */
    protected static CookieValidator maxAgeHandler() {
        return new AbstractCookieValidator() {
            @Override
            public void parse(final SetCookie cookie, final String value) throws MalformedCookieException {
                final int age;
                try {
                    age = Integer.parseInt(value == null ? "" : value.trim());
                } catch (final NumberFormatException e) {
                    throw new MalformedCookieException("Invalid max-age attribute: " + value);
                }
                if (age < 0) {
                    throw new MalformedCookieException("Negative max-age attribute: " + value);
                }
                cookie.setExpiry(new Date(System.currentTimeMillis() + age * 1000L));
            }
        };
    }

    /**
     * The expires attribute, a date in one of the patterns; max-age wins over it.
     */
    protected static CookieValidator expiresHandler(final String[] patterns) {
        return new AbstractCookieValidator() {
            @Override
            public void parse(final SetCookie cookie, final String value) throws MalformedCookieException {
                if (hasAttribute(cookie, CookieAttributes.MAX_AGE_ATTR)) {
                    return;
                }
                final Date expiry = value == null ? null : HttpDateUtils.parseDateWithPatterns(value.trim(), patterns);
                if (expiry == null) {
                    throw new MalformedCookieException("Invalid expires attribute: " + value);
                }
                cookie.setExpiry(expiry);
            }
        };
    }

    /**
     * Checks that a domain set by a cookie is no public suffix (see {@link LineRuleSink}).
     */
    protected static void checkNotPublicSuffix(final AttributeSpec cookie) throws MalformedCookieException {
        if (LineRuleSink.getDefault().isPublicSuffix(cookie.getDomain())) {
            throw new MalformedCookieException("Domain attribute \"" + cookie.getDomain() + "\" is a public suffix");
        }
    }

    /**
     * A value as RFC 2109 and RFC 2965 send it: in double quotes unless it already is.
     */
    protected static String quote(final String value) {
        if (value == null) {
            return "\"\"";
        }
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            return value;
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

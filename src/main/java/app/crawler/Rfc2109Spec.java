package app.crawler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The cookie spec of RFC 2109 (version 1 cookies in Set-Cookie headers, several cookies to a
 * header, separated by commas). A cookie's name may not start with "$"; the domain it sets must
 * start with a dot, hold an embedded dot, and hold the origin's host with no further dot before it
 * ("a.b.com" may set ".b.com", not ".com", "x.a.b.com" may not set ".b.com"); the path it sets must
 * hold the origin's path. The Cookie header is "$Version="1"; name="value"; $Path="/p"", with
 * $Path and $Domain only where the Set-Cookie header named them.
 */
public class Rfc2109Spec extends AbstractCookieSpec {

    private final boolean oneHeader;

    /**
     * @param datePatterns the patterns of the expires attribute, or null for those of HttpDateUtils
     * @param oneHeader true to send all cookies in one Cookie header, false for one header each
     */
    public Rfc2109Spec(final String[] datePatterns, final boolean oneHeader) {
        super(datePatterns);
        this.oneHeader = oneHeader;
        registerHandler(CookieAttributes.VERSION_ATTR, new CookieVersionHandler());
        registerHandler(CookieAttributes.PATH_ATTR, pathHandler(true));
        registerHandler(CookieAttributes.DOMAIN_ATTR, new AbstractCookieValidator() {
            @Override
            public void parse(final SetCookie cookie, final String value) throws MalformedCookieException {
                if (value == null || value.trim().isEmpty()) {
                    throw new MalformedCookieException("Missing value for domain attribute");
                }
                cookie.setDomain(value.trim());
            }

            @Override
            public void validate(final AttributeSpec cookie, final CookieOrigin origin) throws MalformedCookieException {
                validateDomain(cookie, origin.getHost());
            }

            @Override
            public boolean match(final AttributeSpec cookie, final CookieOrigin origin) {
                return domainWithin(origin.getHost(), cookie.getDomain());
            }
        });
        registerHandler(CookieAttributes.MAX_AGE_ATTR, maxAgeHandler());
        registerHandler(CookieAttributes.SECURE_ATTR, new CookieRule());
        registerHandler(CookieAttributes.EXPIRES_ATTR, expiresHandler(datePatterns));
    }

    /**
     * RFC 2109 domain matching: the host is the domain, or the domain starts with a dot and ends the
     * host. A null domain takes every host.
     */
    protected static boolean domainWithin(final String host, final String domain) {
        return domain == null || host.equals(domain)
                || (domain.startsWith(".") && !isIpAddress(host) && host.endsWith(domain));
    }

    /**
     * Checks a domain as RFC 2109 (4.3.2) and RFC 2965 (3.3.2) do.
     */
    protected static void validateDomain(final AttributeSpec cookie, final String host) throws MalformedCookieException {
        final String domain = cookie.getDomain();
        if (domain == null || host.equals(domain)) {
            return;
        }
        if (!domain.startsWith(".")) {
            throw new MalformedCookieException("Domain attribute \"" + domain + "\" does not start with a dot");
        }
        final int dot = domain.indexOf('.', 1);
        if ((dot < 0 || dot == domain.length() - 1) && !".local".equals(domain)) {
            throw new MalformedCookieException("Domain attribute \"" + domain + "\" has no embedded dot");
        }
        if (!domainWithin(host, domain)) {
            throw new MalformedCookieException("Illegal domain attribute \"" + domain + "\". Domain of origin: \""
                    + host + "\"");
        }
        if (host.substring(0, host.length() - domain.length()).indexOf('.') >= 0) {
            throw new MalformedCookieException("Domain attribute \"" + domain + "\" is too far above host \""
                    + host + "\"");
        }
        checkNotPublicSuffix(cookie);
    }

    @Override
    protected AbstractRule createCookie(final String name, final String value, final CookieOrigin origin) {
        return new BasicClientCookie(name, value);
    }

    @Override
    public void validate(final AttributeSpec cookie, final CookieOrigin origin) throws MalformedCookieException {
        if (cookie.getName().startsWith("$")) {
            throw new MalformedCookieException("Cookie name may not start with $");
        }
        super.validate(cookie, origin);
    }

    @Override
    public List<Header> formatCookies(final List<AttributeSpec> cookies) {
        final List<AttributeSpec> sorted = byPath(cookies);
        final List<Header> headers = new ArrayList<Header>();
        if (oneHeader) {
            int version = Integer.MAX_VALUE;
            for (final AttributeSpec cookie : sorted) {
                version = Math.min(version, cookie.getVersion());
            }
            final StringBuilder value = new StringBuilder();
            value.append("$Version=").append(quoteFor(version, Integer.toString(version)));
            for (final AttributeSpec cookie : sorted) {
                value.append("; ");
                formatCookie(value, cookie, version);
            }
            headers.add(new NamedValue2(CookieHeaders.COOKIE_HEADER, value.toString()));
        } else {
            for (final AttributeSpec cookie : sorted) {
                final int version = cookie.getVersion();
                final StringBuilder value = new StringBuilder();
                value.append("$Version=").append(quoteFor(version, Integer.toString(version))).append("; ");
                formatCookie(value, cookie, version);
                headers.add(new NamedValue2(CookieHeaders.COOKIE_HEADER, value.toString()));
            }
        }
        return headers;
    }

    /**
     * Appends "name=value" and the $Path and $Domain the cookie's header named.
     */
    protected void formatCookie(final StringBuilder buffer, final AttributeSpec cookie, final int version) {
        buffer.append(cookie.getName()).append('=').append(quoteFor(version, cookie.getValue()));
        if (cookie.getPath() != null && hasAttribute(cookie, CookieAttributes.PATH_ATTR)) {
            buffer.append("; $Path=").append(quoteFor(version, cookie.getPath()));
        }
        if (cookie.getDomain() != null && hasAttribute(cookie, CookieAttributes.DOMAIN_ATTR)) {
            buffer.append("; $Domain=").append(quoteFor(version, cookie.getDomain()));
        }
    }

    private static String quoteFor(final int version, final String value) {
        return version > 0 ? quote(value) : (value == null ? "" : value);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String toString() {
        return "rfc2109";
    }
}

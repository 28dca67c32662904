package app.crawler;

import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

/**
 * The cookie spec of the Netscape draft (version 0 cookies): one cookie per Set-Cookie header,
 * whose expires date may hold a comma; the domain a cookie sets must hold the origin's host and an
 * embedded dot, and be no public suffix; the path it sets must hold the origin's path. The Cookie
 * header is "name=value; name=value".
 */
public class NetscapeSpec extends AbstractCookieSpec {

    private final boolean strict;

    /**
     * @param datePatterns the patterns of the expires attribute, or null for those of HttpDateUtils
     */
    public NetscapeSpec(final String[] datePatterns) {
        this(datePatterns, true);
    }

    /**
     * @param strict false for the lenient checks of browsers: any domain that holds the origin's
     *        host (no public suffix though), and any path
     */
    protected NetscapeSpec(final String[] datePatterns, final boolean strict) {
        super(datePatterns);
        this.strict = strict;
        registerHandler(CookieAttributes.PATH_ATTR, pathHandler(strict));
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
                validateDomain(cookie, origin);
            }

            @Override
            public boolean match(final AttributeSpec cookie, final CookieOrigin origin) {
                return hasAttribute(cookie, CookieAttributes.DOMAIN_ATTR) ? domainMatch(origin.getHost(), cookie.getDomain())
                        : cookie.getDomain() == null || origin.getHost().equals(cookie.getDomain());
            }
        });
        registerHandler(CookieAttributes.MAX_AGE_ATTR, maxAgeHandler());
        registerHandler(CookieAttributes.SECURE_ATTR, new CookieRule());
        registerHandler(CookieAttributes.EXPIRES_ATTR, expiresHandler(datePatterns));
    }

    private void validateDomain(final AttributeSpec cookie, final CookieOrigin origin) throws MalformedCookieException {
        final String host = origin.getHost();
        final String domain = cookie.getDomain();
        if (domain == null || host.equals(domain)) {
            return;
        }
        if (!domainMatch(host, domain)) {
            throw new MalformedCookieException("Illegal domain attribute \"" + domain + "\". Domain of origin: \""
                    + host + "\"");
        }
        if (strict && domain.indexOf('.', 1) < 0) {
            throw new MalformedCookieException("Domain attribute \"" + domain + "\" has no embedded dot");
        }
        checkNotPublicSuffix(cookie);
    }

    @Override
    protected AbstractRule createCookie(final String name, final String value, final CookieOrigin origin) {
        return new BasicClientCookie(name, value);
    }

    /**
     * Parses the whole value as one cookie, so that the comma of an expires date does not split it.
     */
    @Override
    public List<AttributeSpec> parse(final Header header, final CookieOrigin origin) throws ServiceException {
        if (header == null || !getHeaderName().equalsIgnoreCase(header.getName())) {
            return super.parse(header, origin);
        }
        final String value = header.getValue();
        if (value == null) {
            throw new MalformedCookieException("Header value is null");
        }
        final CharArrayBuffer buffer = new CharArrayBuffer(value.length());
        buffer.append(value);
        final HeaderElement element = HeaderParser.DEFAULT.parseHeaderElement(buffer,
                new ParserCursor(0, buffer.length()));
        return parse(new HeaderElement[] { element }, origin);
    }

    @Override
    public List<Header> formatCookies(final List<AttributeSpec> cookies) {
        final StringBuilder value = new StringBuilder();
        for (final AttributeSpec cookie : byPath(cookies)) {
            if (value.length() > 0) {
                value.append("; ");
            }
            value.append(cookie.getName()).append('=');
            if (cookie.getValue() != null) {
                value.append(cookie.getValue());
            }
        }
        return Collections.<Header>singletonList(new NamedValue2(CookieHeaders.COOKIE_HEADER, value.toString()));
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public String toString() {
        return "netscape";
    }
}

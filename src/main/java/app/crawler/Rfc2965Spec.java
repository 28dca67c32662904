package app.crawler;

import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

/**
 * The cookie spec of RFC 2965 (Set-Cookie2 headers, which must carry a version). Over RFC 2109 it
 * adds the port list a cookie may be sent to (a Port attribute without value means the origin's
 * port), the comment URL and the discard flag (a discarded cookie counts as expired), and takes a
 * host name without dots as "name.local". The Cookie header adds $Port where the header named it,
 * and a Cookie2 header "$Version=1" tells servers that RFC 2965 is understood.
 */
public class Rfc2965Spec extends Rfc2109Spec {

    /**
     * @param datePatterns the patterns of the expires attribute, or null for those of HttpDateUtils
     * @param oneHeader true to send all cookies in one Cookie header, false for one header each
     */
    public Rfc2965Spec(final String[] datePatterns, final boolean oneHeader) {
        super(datePatterns, oneHeader);
        registerHandler(CookieAttributes.DOMAIN_ATTR, new AbstractCookieValidator() {
            @Override
            public void parse(final SetCookie cookie, final String value) throws MalformedCookieException {
                if (value == null || value.trim().isEmpty()) {
                    throw new MalformedCookieException("Missing value for domain attribute");
                }
                final String domain = value.trim();
                cookie.setDomain(domain.startsWith(".") ? domain : "." + domain);
            }

            @Override
            public void validate(final AttributeSpec cookie, final CookieOrigin origin) throws MalformedCookieException {
                validateDomain(cookie, effectiveHost(origin.getHost()));
            }

            @Override
            public boolean match(final AttributeSpec cookie, final CookieOrigin origin) {
                return domainWithin(effectiveHost(origin.getHost()), cookie.getDomain());
            }
        });
        registerHandler(CookieAttributes.PORT_ATTR, new AbstractCookieValidator() {
            @Override
            public void parse(final SetCookie cookie, final String value) throws MalformedCookieException {
                if (cookie instanceof MutableRule && value != null && !value.trim().isEmpty()) {
                    ((MutableRule) cookie).setIndexes(parsePorts(value));
                }
            }

            @Override
            public void validate(final AttributeSpec cookie, final CookieOrigin origin) throws MalformedCookieException {
                if (!match(cookie, origin)) {
                    throw new MalformedCookieException("Port attribute does not hold the port of origin "
                            + origin.getPort());
                }
            }

            @Override
            public boolean match(final AttributeSpec cookie, final CookieOrigin origin) {
                if (!(cookie instanceof Rule) || ((Rule) cookie).getIndexes() == null
                        || !hasAttribute(cookie, CookieAttributes.PORT_ATTR)) {
                    return true;
                }
                for (final int port : ((Rule) cookie).getIndexes()) {
                    if (port == origin.getPort()) {
                        return true;
                    }
                }
                return false;
            }
        });
        registerHandler(CookieAttributes.COMMENTURL_ATTR, new AbstractCookieValidator() {
            @Override
            public void parse(final SetCookie cookie, final String value) {
                if (cookie instanceof MutableRule) {
                    ((MutableRule) cookie).setLabel(value);
                }
            }
        });
        registerHandler(CookieAttributes.DISCARD_ATTR, new AbstractCookieValidator() {
            @Override
            public void parse(final SetCookie cookie, final String value) {
                if (cookie instanceof MutableRule) {
                    ((MutableRule) cookie).setDisabled(true);
                }
            }
        });
    }

    private static int[] parsePorts(final String value) throws MalformedCookieException {
        final StringTokenizer tokens = new StringTokenizer(value, ",");
        final int[] ports = new int[tokens.countTokens()];
        for (int i = 0; i < ports.length; i++) {
            try {
                ports[i] = Integer.parseInt(tokens.nextToken().trim());
            } catch (final NumberFormatException e) {
                throw new MalformedCookieException("Invalid port attribute: " + value);
            }
            if (ports[i] < 0) {
                throw new MalformedCookieException("Invalid port attribute: " + value);
            }
        }
        return ports;
    }

    /**
     * A host name without dots is taken as "name.local".
     */
    static String effectiveHost(final String host) {
        return host.indexOf('.') < 0 && !isIpAddress(host) ? host + ".local" : host;
    }

    @Override
    protected String getHeaderName() {
        return CookieHeaders.SET_COOKIE2_HEADER;
    }

    @Override
    protected AbstractRule createCookie(final String name, final String value, final CookieOrigin origin) {
        return new DateRangeRule(name, value);
    }

    @Override
    protected String defaultDomain(final CookieOrigin origin) {
        return effectiveHost(origin.getHost());
    }

    /**
     * Parses as RFC 2109 does; a Port attribute without value then takes the origin's port.
     */
    @Override
    public List<AttributeSpec> parse(final HeaderElement[] elements, final CookieOrigin origin) throws ServiceException {
        final List<AttributeSpec> cookies = super.parse(elements, origin);
        for (final AttributeSpec cookie : cookies) {
            final MutableRule rule = (MutableRule) cookie;
            if (hasAttribute(cookie, CookieAttributes.PORT_ATTR) && rule.getIndexes() == null) {
                rule.setIndexes(new int[] { origin.getPort() });
            }
        }
        return cookies;
    }

    /**
     * Checks as RFC 2109 does, and that the cookie's header gave a version.
     */
    @Override
    public void validate(final AttributeSpec cookie, final CookieOrigin origin) throws MalformedCookieException {
        if (!hasAttribute(cookie, CookieAttributes.VERSION_ATTR)) {
            throw new MalformedCookieException("Violates RFC 2965: the version attribute is required");
        }
        super.validate(cookie, origin);
    }

    @Override
    protected void formatCookie(final StringBuilder buffer, final AttributeSpec cookie, final int version) {
        super.formatCookie(buffer, cookie, version);
        if (hasAttribute(cookie, CookieAttributes.PORT_ATTR)) {
            final String ports = ((CookieAttributes) cookie).getAttribute(CookieAttributes.PORT_ATTR);
            buffer.append("; $Port");
            if (ports != null && !ports.trim().isEmpty()) {
                buffer.append("=").append(quote(ports.trim()));
            }
        }
    }

    /**
     * "Cookie2: $Version=1", which tells servers that RFC 2965 is understood.
     */
    @Override
    public Header getVersionHeader() {
        return new NamedValue2(CookieHeaders.COOKIE2_HEADER, "$Version=" + getVersion());
    }

    @Override
    public String toString() {
        return "rfc2965";
    }
}

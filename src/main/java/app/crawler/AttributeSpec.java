package app.crawler;

import java.util.Date;

/**
 * A cookie as the crawler keeps it: its name and value, the domain and path it is sent to, when
 * it expires, whether it needs a secure connection, and the version of the specification that
 * made it (0 for Netscape cookies, 1 for RFC 2109 and RFC 2965 cookies).
 */
public interface AttributeSpec {

    String getName();

    String getValue();

    /**
     * The domain the cookie is sent to, in lower case; null for a cookie added by hand without a
     * domain, which is sent to every host.
     */
    String getDomain();

    /**
     * The path the cookie is sent under; null for a cookie added by hand without a path, which is
     * sent under every path.
     */
    String getPath();

    /**
     * The time the cookie expires, or null for a cookie that lasts until the end of the session.
     */
    Date getExpiry();

    boolean isSecure();

    int getVersion();

    /**
     * Tells whether the cookie has expired at the given time.
     */
    boolean isExpired(Date date);
}

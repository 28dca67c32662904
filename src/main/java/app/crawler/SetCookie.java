package app.crawler;

import java.util.Date;

/**
 * The setters through which a cookie spec fills a cookie from the attributes of a Set-Cookie or
 * Set-Cookie2 header.
 */
public interface SetCookie extends AttributeSpec {

    void setDomain(String domain);

    void setPath(String path);

    /**
     * Sets the expiry time; null makes a session cookie.
     */
    void setExpiry(Date expiry);

    void setSecure(boolean secure);

    void setVersion(int version);
}

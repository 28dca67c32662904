package app.crawler;

/**
 * Handles one cookie attribute (path, domain, secure, version ...) for a cookie spec: takes its
 * value from the Set-Cookie header into the cookie, checks the cookie against the origin that set
 * it, and decides whether the cookie may be sent to an origin.
 */
public interface CookieValidator {

    /**
     * Applies the attribute's value, as the header gave it (it may be null), to the cookie.
     *
     * @throws ServiceException if the value is not valid for this attribute
     */
    void parse(SetCookie cookie, String value) throws ServiceException;

    /**
     * Checks that the origin may set this cookie.
     *
     * @throws MalformedCookieException if it may not
     */
    void validate(AttributeSpec cookie, CookieOrigin origin) throws MalformedCookieException;

    /**
     * Tells whether the cookie may be sent to the origin.
     */
    boolean match(AttributeSpec cookie, CookieOrigin origin);
}

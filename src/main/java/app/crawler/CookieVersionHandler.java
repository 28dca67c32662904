/*
 * Sets a cookie's version from the attribute text, rejecting a null cookie or null value, and
 * leaving the version at zero when the text is not a whole number.
 */
package app.crawler;

import org.apache.http.util.Args;

/**
 * <tt>"Version"</tt> cookie attribute handler.
 *
 */
public class CookieVersionHandler extends AbstractCookieValidator {

    @Override
    public void parse(
            final SetCookie cookie,
            final String value) throws ServiceException {
        Args.notNull(cookie, "Cookie");
        if (value == null) {
            throw new ServiceException("Missing value for version attribute");
        }
        int version = 0;
        try {
            // Text such as "1.0" or " 1" fails to parse and is silently ignored.
            version = Integer.parseInt(value);
        } catch (final NumberFormatException ignore) {
        }
        cookie.setVersion(version);
    }

}

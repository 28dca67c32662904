/*
 * Forces every parsed cookie to be secure, whatever the attribute value, and lets a secure cookie
 * match only a secure origin.
 */
package app.crawler;

import org.apache.http.util.Args;

public class CookieRule extends AbstractCookieValidator {
	@Override
	public void parse(final SetCookie cookie, final String value) {
		Args.notNull(cookie, "Cookie");
		cookie.setSecure(true);
	}

	@Override
	public boolean match(final AttributeSpec cookie, final CookieOrigin origin) {
		Args.notNull(cookie, "Cookie");
		Args.notNull(origin, "Cookie origin");
		return !cookie.isSecure() || origin.isSecure();
	}
}

package app.crawler;

/**
 * A cookie of the Netscape draft (version 0) or of RFC 2109 (version 1), made from a Set-Cookie
 * header or from a "name=value" pair given by hand; one given by hand has no domain and no path,
 * and so is sent to every URL.
 */
public class BasicClientCookie extends AbstractRule {

    private static final long serialVersionUID = -2170497563183457203L;

    public BasicClientCookie(final String name, final String value) {
        super(name, value);
    }
}

package app.crawler;

/**
 * A cookie that breaks the rules of its spec: a header that cannot be parsed, or a cookie that the
 * origin which sent it may not set.
 */
public class MalformedCookieException extends CrawlerException2 {

    private static final long serialVersionUID = 3468921875102645931L;

    public MalformedCookieException(String message) {
        super(message);
    }
}

package app.crawler;

/**
 * What a request asks of the cookie handling: the name of the cookie policy (see
 * {@link RuleMatcherFactory}) whose spec parses and sends its cookies.
 */
public class RequestInfo {

    private String cookiePolicy;

    public String getCookiePolicy() {
        return cookiePolicy;
    }
}

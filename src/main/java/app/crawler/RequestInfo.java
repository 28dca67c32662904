package app.crawler;

/**
 * What a request asks of the cookie handling: the name of the cookie policy (see
 * {@link RuleMatcherFactory}) whose spec parses and sends its cookies.
 */
public class RequestInfo {

    private final String cookiePolicy;

    /**
     * @param cookiePolicy a policy name registered with RuleMatcherFactory, or null for the default
     */
    public RequestInfo(final String cookiePolicy) {
        this.cookiePolicy = cookiePolicy;
    }

    public String getCookiePolicy() {
        return cookiePolicy;
    }
}

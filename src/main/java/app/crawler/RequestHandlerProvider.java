package app.crawler;

/**
 * Makes the cookie spec of one cookie policy; {@link RuleMatcherFactory} keeps one per policy name.
 */
public interface RequestHandlerProvider {

    /**
     * Makes a new cookie spec.
     *
     * @param info what the request asks for; may be null
     */
    ResultFetcher createHandler(RequestInfo info);
}

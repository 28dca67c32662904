package app.crawler;

/**
 * A parsed page that answers expressions: HtmlExtractor takes XPath, HtmlExtractor2 and
 * HtmlDocument take CSS selectors.
 */
public interface HtmlQuery {

    /**
     * What the matches of the expression give, joined: innerHTML (the default), outerHTML,
     * innerTEXT, or, where the query supports it, an attribute.
     */
    String extract(String expression, String property);

    /** How many nodes the expression matches. */
    int count(String expression);
}

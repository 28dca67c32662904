package app.crawler;

/**
 * The extraction rules of a site's rules version: editing, import and export, and trying them on
 * a page (JSON-RPC "crawlRulesService"). A null version means the site's current version.
 */
public interface RulesService {

    /** Makes the rows ids the version's next-page rows, whose links must match matchRules. */
    boolean applyNextLinkRules(Long siteId, Long rulesVerId, Long[] ids, String matchRules);

    /** Stores the rules of an exported JSON list into the version. */
    boolean importRulesJson(Long siteId, Long rulesVerId, String json);

    String exportRulesAsJson(Long siteId, Long rulesVerId);

    String exportRulesAsText(Long siteId, Long rulesVerId);

    /** Stores the paging variables: the next-link expression, the page limit and match rules. */
    boolean saveNextLinkVariables(Long siteId, Long rulesVerId, String linkExpress, String maxTimes, String matchRules);

    /** Adds a rule; returns its id. */
    Long addRulesTable(RulesTableParams params);

    /** Replaces the version's rule set with the rules of an XPath tool's JSON list. */
    boolean importXpathRules(Long siteId, Long rulesVerId, String json);

    boolean updateRulesTable(RulesTableParams params);

    boolean deleteRulesTables(Long siteId, Long rulesVerId, Long[] ids);

    /** The text report of trying the rules ids (null: all) on html, or on the page at url. */
    String getTestResultSummary(Long siteId, Long rulesVerId, String url, String html, Long[] ids);

    /** The text report of crawling url with the rules, with the next page URL they find. */
    String getNextUrlTestSummary(Long siteId, Long rulesVerId, String url, Long[] ids);

    String unsupportedOperation(Long siteId, Long rulesVerId, String json);

    /** Sets one property (key) of a rule row to value. */
    boolean updateRuleFields(Long siteId, Long rulesVerId, Long tableId, String key, String value);

    /** Fetches url through the URL-fetch plugin and returns, as JSON, the rule test report. */
    String fetchUrlContent(Long siteId, String url, String filterRegex);

    /** The rule test result itself (a TestResult). */
    Object runRulesTestForward(Long siteId, Long rulesVerId, String url, String html, Long[] ids);

    /** The site test result itself (a TestResult). */
    Object runSiteTestForward(Long siteId, String url);
}

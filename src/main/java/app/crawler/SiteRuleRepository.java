package app.crawler;

/**
 * The HTTP request settings of the sites: edited as SiteRule, given out as JSON, and tried out
 * by logging in.
 */
public interface SiteRuleRepository {

    boolean siteExists(Long siteId);

    /** The site's request settings as JSON. */
    String findHttpRequest(Long siteId);

    Long insert(SiteRule rule);

    Long update(SiteRule rule);

    String findAll();

    Boolean loginTest(String userAgent, String refererURL, String testURL, String keywords, String cookie,
            String method, String szHeaders, String checkURL, String address);

    String loginCookie(String userAgent, String refererURL, String testURL, String method, String szHeaders,
            String address);

    boolean existsByName(Long siteId, String remark);

    Boolean deleteById(Long id);
}

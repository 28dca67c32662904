package app.crawler;

/**
 * The rules a crawl task runs with: its site, whose rules CrawlRunner builds.
 */
public class CrawlRules {

    private final Long siteId;

    public CrawlRules(Long siteId) {
        this.siteId = siteId;
    }

    public Long getSiteId() {
        return siteId;
    }
}

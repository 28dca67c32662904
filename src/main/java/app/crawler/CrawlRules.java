package app.crawler;

/**
 * The rules a crawl task runs with: its site, whose rules CrawlRunner builds.
 */
public class CrawlRules {

    private Long siteId;

    public Long getSiteId() {
        return siteId;
    }
}

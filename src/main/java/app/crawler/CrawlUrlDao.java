package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlUrlTable;

/**
 * The URLs of the sites in the JDO datastore.
 */
public class CrawlUrlDao {

    private final ServiceContext context;

    public CrawlUrlDao(ServiceContext context) {
        this.context = context;
    }

    /** Whether the site has any. */
    public boolean hasUrls(Long siteId) {
        return context.getServerConfig().count(Crawler_CrawlUrlTable.class, "siteId == :p0", siteId) > 0;
    }
}

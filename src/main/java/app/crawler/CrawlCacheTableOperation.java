/*
 * Binds the inherited TableOperation behaviour to Crawler_CrawlInfoCacheTable by passing that
 * table class to the superclass constructor.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlInfoCacheTable;

/**
 * Deletes a site's rows of Crawler_CrawlInfoCacheTable.
 */
public class CrawlCacheTableOperation extends TableOperation {

    private static final long serialVersionUID = 1L;

    public CrawlCacheTableOperation() {
        super(Crawler_CrawlInfoCacheTable.class);
    }
}

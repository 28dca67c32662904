/*
 * Fixes the inherited table operation's entity class to Crawler_CrawlUrlTable through the
 * superclass constructor.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlUrlTable;

/**
 * Deletes a site's rows of Crawler_CrawlUrlTable.
 */
public class CrawlUrlTableOperation extends TableOperation {

    private static final long serialVersionUID = 1L;

    public CrawlUrlTableOperation() {
        super(Crawler_CrawlUrlTable.class);
    }
}

/*
 * Binds the inherited TableOperation behaviour to Crawler_CrawlDataTable by passing that table
 * class to the superclass constructor.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlDataTable;

/**
 * Deletes a site's rows of Crawler_CrawlDataTable.
 */
public class CrawlDataTableOperation extends TableOperation {

    private static final long serialVersionUID = 1L;

    public CrawlDataTableOperation() {
        super(Crawler_CrawlDataTable.class);
    }
}

package app.crawler;

import java.io.Serializable;

/**
 * A value of the crawl cache (CrawlCacheService).
 */
public class CrawlCacheEntry implements Serializable {

    private static final long serialVersionUID = 1L;
}

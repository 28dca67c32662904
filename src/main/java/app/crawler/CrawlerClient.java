package app.crawler;

/**
 * A remote crawler, reached through ClientFactory: it gives the crawl info (a CrawlResult) it
 * keeps under an MD5 key.
 */
public interface CrawlerClient {

    /** The crawl info of the key; null when the crawler has none. */
    CrawlResult fetch(String md5Digest);
}

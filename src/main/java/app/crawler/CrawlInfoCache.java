package app.crawler;

/**
 * The crawl info (CrawlResult) of remote crawlers by MD5 key, kept in the cache and the
 * datastore.
 */
public interface CrawlInfoCache {

    /** Forgets the key's crawl info, stored and cached. */
    boolean removeByMd5(String md5Digest);

    /** The key's crawl info, from the cache, else the datastore, else the crawler at url. */
    CrawlResult fetch(String ckey, String url);
}

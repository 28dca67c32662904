package app.crawler;

/**
 * Gives the versioned view of the shared cache.
 */
public class CacheStore {

    private final Cache cache;

    public CacheStore(Cache cache) {
        this.cache = cache;
    }

    public CacheKey getVersionedCache() {
        return cache.getVersionedCache();
    }

    /** The crawl info entries of remote crawlers. */
    public CrawlInfoEntries getCrawlInfoCache() {
        return new CrawlInfoEntries(cache);
    }
}

package app.crawler;

/**
 * The crawl info entries (CrawlResult by MD5 key) in the shared cache. An entry may hold null:
 * the key is known to have none.
 */
public class CrawlInfoEntries {

    private final Cache cache;

    public CrawlInfoEntries(Cache cache) {
        this.cache = cache;
    }

    private static String key(String md5Digest) {
        return CacheKeyType.CIC.name() + ">" + md5Digest;
    }

    /** The entry; CacheMissException when the key has none. */
    public CrawlResult getEntry(String md5Digest) {
        if (!cache.containsKey(key(md5Digest))) {
            throw new CacheMissException("Crawl info " + md5Digest + " is not cached.");
        }
        return (CrawlResult) cache.get(key(md5Digest));
    }

    public void putEntry(String md5Digest, CrawlResult crawlResult) {
        cache.put(key(md5Digest), crawlResult);
    }

    public void removeKey(String md5Digest) {
        cache.remove(key(md5Digest));
    }
}

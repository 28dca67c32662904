package app.crawler;

import java.util.Map;

/**
 * The shared in-memory cache: a map that also stores large byte values in chunks.
 */
public interface Cache extends Map<Object, Object>, CacheContext {

    byte[] getBytes(String key);

    void putBytes(String key, byte[] value);

    int getHitCount();

    int getEvictionCount();

    /** The versioned view of the cache. */
    CacheKey getVersionedCache();

    /** The counting view of the cache. */
    CountingStoreApi newCountingStore();
}

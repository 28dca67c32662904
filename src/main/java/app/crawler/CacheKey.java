package app.crawler;

/**
 * A cache whose every key carries a version that each write raises by one.
 */
public interface CacheKey {

    Object get(Object key);

    /** The current version of the key, 0 before its first write. */
    VersionedValue getVersioned(Object key);

    void put(Object key, Object value);

    /** Writes only while the key is still at the version read; false otherwise. */
    boolean putIfVersion(Object key, VersionedValue version, Object value);
}

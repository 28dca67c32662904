package app.crawler;

/**
 * A cache that counts the writes of each key.
 */
public interface CountingStoreApi {

    Object get(Object key);

    void putCounted(Object key, Object value);
}

package app.crawler;

import java.util.ArrayList;

/**
 * The shared in-memory cache the cache services keep their entries in.
 */
public interface CacheContext {

    Object get(Object key);

    Object put(Object key, Object value);

    Object remove(Object key);

    boolean containsKey(Object key);

    /** Opens an empty queue under the key unless one is there. */
    default void enqueue(String key) {
        if (get(key) == null) {
            put(key, new ArrayList<Object>());
        }
    }
}

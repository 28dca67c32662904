package app.crawler;

/**
 * Thrown when a key has no value in the cache.
 */
public class CacheMissException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CacheMissException(String key) {
        super("Cache miss: " + key);
    }
}

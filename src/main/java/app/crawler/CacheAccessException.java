package app.crawler;

/**
 * Thrown when a cached entry cannot be read.
 */
public class CacheAccessException extends CacheMissException {

    private static final long serialVersionUID = 1L;

    public CacheAccessException(String key) {
        super(key);
    }
}

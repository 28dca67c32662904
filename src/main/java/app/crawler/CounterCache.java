package app.crawler;

/**
 * Counts kept in the shared cache by kind (a CounterKind name) and key, so that stored counts
 * are read once.
 */
public class CounterCache {

    private static final String PREFIX = "CNT>";

    private final ServiceContext context;

    public CounterCache(ServiceContext context) {
        this.context = context;
    }

    /** The cached count; CacheMissException when none is cached. */
    public Integer getCount(String kind, String key) {
        Object count = context.getCacheMap().get(PREFIX + kind + ">" + key);
        if (count == null) {
            throw new CacheMissException("No count of " + kind + " " + key + " is cached.");
        }
        return (Integer) count;
    }

    public void putCount(String kind, String key, Integer count) {
        context.getCacheMap().put(PREFIX + kind + ">" + key, count);
    }
}

package app.crawler;

/**
 * The plugin configs (FetchRequest by config id) kept in the shared cache.
 */
public class FetchCache {

    private static final String PREFIX = "PCR>";

    private final ServiceContext context;

    public FetchCache(ServiceContext context) {
        this.context = context;
    }

    /** The cached config; CacheMissException when there is none. */
    public FetchRequest getFetchRequest(Long pluginId) {
        Object request = context.getCacheMap().get(PREFIX + pluginId);
        if (request == null) {
            throw new CacheMissException("Plugin config " + pluginId + " is not cached.");
        }
        return (FetchRequest) request;
    }

    public void putFetchRequest(Long pluginId, FetchRequest request) {
        context.getCacheMap().put(PREFIX + pluginId, request);
    }
}

package app.crawler;

/**
 * What the task queue and the caches need of the context.
 */
public interface CacheConfig {

    ServerConfig getServerConfig();

    TaskStore getTaskStore();

    /** The shared cache. */
    CacheContext getCacheContext();

    /** Gives the versioned view of the shared cache. */
    CacheStore getCacheStore();

    /** Where StringCache loads a string it has not cached: the application settings. */
    AppConfig getDataSource();

    /** Whether a cache write that lost to another writer gives up instead of trying again. */
    boolean isRetryStopped();
}

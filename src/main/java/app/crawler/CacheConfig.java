package app.crawler;

/**
 * What the JDO task queue needs of the context: the JDO helper and the queue workers.
 */
public interface CacheConfig {

    ServerConfig getServerConfig();

    TaskStore getTaskStore();
}

package app.crawler;

/**
 * The kinds of queued jobs: each names the job a worker runs for it.
 */
public enum TaskType {
    /** ExpiredUrlCleaner: marks the expired URLs of a site, one window at a time. */
    UPDATE_URL,
    /** ClearCacheTask: clears the cache of a remote spider node. */
    CLEAR_SPIDER_CACHE
}

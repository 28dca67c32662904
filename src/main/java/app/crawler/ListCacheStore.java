package app.crawler;

import java.util.List;

/**
 * Lists of crawl log entries kept in the shared cache by key.
 */
public interface ListCacheStore {

    List<CrawlLogEntry> takeList(String key);

    void addToList(String key, CrawlLogEntry log);

    void removeKey(Object key);
}

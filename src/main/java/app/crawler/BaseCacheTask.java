package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;
import java.util.Map;

/**
 * Caches the records of one table by id, under the task name.
 */
public abstract class BaseCacheTask<T> {

    public abstract List<DataRecord> getSiteList();

    public abstract String getTaskName();

    public abstract CacheKey getCacheStore();

    public abstract CacheContext getCache();

    public abstract ServerConfig getDatabase();

    public abstract boolean isCacheEnabled();

    /** Replaces the cached records with the given ones, while caching is enabled. */
    public void reload(Map<Long, T> records) {
        if (isCacheEnabled()) {
            getCacheStore().put(getTaskName(), records);
        }
    }

    /** Drops the record with the id from the cached records. */
    @SuppressWarnings("unchecked")
    public void evict(Long id) {
        Map<Long, T> records = (Map<Long, T>) getCacheStore().get(getTaskName());
        if (records != null && records.remove(id) != null) {
            getCacheStore().put(getTaskName(), records);
        }
    }
}

/*
 * Caches strings in two layers: a static in-process map checked first, then the inherited map
 * cache, with the config's data source used on a miss by loadString. A single instance is created
 * lazily from the first config passed to getInstance; later configs are ignored. The Object-typed
 * cache overrides cast their arguments to String and delegate to the string methods.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字符串缓存
 */

public class StringCache extends AbstractMapCache {

    private static volatile StringCache instance = null;
    private CacheContext context;
    private CacheStore backend;
    private CacheConfig config;
    /**
     * Static, so the local layer is shared by all callers of the single instance; writes and
     * removals go to both layers.
     */
    private static Map<String, String> entries = Collections.synchronizedMap(new HashMap<String, String>());


    private StringCache(CacheConfig config) {
        this.config = config;
        this.context = config.getCacheContext();
        this.backend = config.getCacheStore();
    }


    /**
     * Double-checked locking on the volatile field means only the first call's config is used.
     */
    public final static StringCache getInstance(CacheConfig config) {
        if (instance == null) {
            synchronized (StringCache.class) {
                if (instance == null) {
                    instance = new StringCache(config);
                }
            }
        }
        return instance;
    }

    /**
     * 获取本机缓存
     *
     */
    public final String getCachedString(String key) {
        // Unlike loadString, a miss in both layers returns null without touching the data source.
        if (entries.containsKey(key)) return entries.get(key);
        String url = null;
        try {
            // super.getEntry calls the inherited lookup, not this class's getEntry override.
            url = (String) super.getEntry(key);
        } catch (CacheMissException e) {
            Log2.debug("Object not cached, with key '" + key + "'.");
        }
        return url;
    }

    /**
     * 加载字符串
     *
     */
    public final String loadString(String key) {
        if (entries.containsKey(key)) return entries.get(key);
        String url = null;
        try {
            url = (String) super.getEntry(key);
        } catch (CacheMissException e) {
            Log2.debug("Object not cached, with key '" + key + "'.");
            // On a miss the value is read from the data source and stored in both layers, so the
            // next call is served from the local map.
            url = config.getDataSource().getString(key);
            putString(key, url);
        }
        return url;
    }

    /**
     * 写字符串缓存
     *
     */
    public final void putString(String key, String content) {
        super.putEntry(key, content);
        entries.put(key, content);
    }

    /**
     * 删除字符串缓存
     *
     */
    public void removeString(String key) {
        super.removeEntry(key);
        entries.remove(key);
    }

    @Override
    public String getKeyPrefix() {
        return this.getClass().getSimpleName();
    }

    @Override
    public CacheKey getConfig() {
        return this.backend.getVersionedCache();
    }

    @Override
    public CacheContext getCache() {
        return this.context;
    }

    @Override
    public ServerConfig getListener() {
        return null;
    }

    @Override
    public boolean isRetryStopped() {
        return this.config.isRetryStopped();
    }

    @Override
    public List<DataRecord> getEntries() {
        return null;
    }

    @Override
    public Object getEntry(Object key) {
        // Routes generic reads through loadString, so a miss here also loads from the data source.
        return loadString((String) key);
    }

    @Override
    public void removeEntry(Object key) {
        removeString((String) key);
    }

    @Override
    public void putEntry(Object key, Object value) {
        putString((String) key, (String) value);
    }

}

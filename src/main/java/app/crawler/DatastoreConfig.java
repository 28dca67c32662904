/*
 * Ties an AbstractMapCache of String keys to CrawlResult values to the shared ServiceContext. Each
 * accessor delegates to the factory, so the versioned cache, cache context, server config and
 * retry flag are those of the context. Keys are prefixed with the CIC cache key type name, and
 * entries come from the site DAO.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;

public final class DatastoreConfig extends AbstractMapCache<String, CrawlResult> {

    private ServiceContext factory;
    
    public DatastoreConfig(ServiceContext factory) {
        this.factory = factory;
    }

    @Override
    public String getKeyPrefix() {
        return CacheKeyType.CIC.name();
    }

    @Override
    public CacheKey getConfig() {
        return this.factory.getCacheStore().getVersionedCache();
    }

    @Override
    public CacheContext getCache() {
        return this.factory.getCacheContext();
    }

    @Override
    public ServerConfig getListener() {
        return this.factory.getServerConfig();
    }

    @Override
    public boolean isRetryStopped() {
        return this.factory.isRetryStopped();
    }

    @Override
    public List<DataRecord> getEntries() {
        // The cast through the raw List type lets the site DAO's result be returned as
        // List<DataRecord>; elements are not checked here, so a mismatch only shows when an
        // element is read.
        return (List<DataRecord>) (List) this.factory.getSiteDao().findAll();
    }

}

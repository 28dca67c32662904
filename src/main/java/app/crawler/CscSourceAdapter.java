/*
 * Binds the generic cache service for String values to this service context. It supplies the CSC
 * key prefix, the versioned cache store, the cache context, the server config and the retry-stop
 * flag.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;

public final class CscSourceAdapter extends AbstractCommonCacheService<String> {
    private ServiceContext context;

    public CscSourceAdapter(ServiceContext context) {
        this.context = context;
    }

    @Override
    public String getKeyPrefix() {
        // Keys are prefixed with the name of the CSC enum constant.
        return CacheKeyType.CSC.name();
    }

    @Override
    public CacheKey getCacheStore() {
        return context.getCacheStore().getVersionedCache();
    }

    @Override
    public CacheContext getCache() {
        return context.getCacheContext();
    }

    @Override
    public ServerConfig getDatabase() {
        return context.getServerConfig();
    }

    @Override
    public boolean isRetryStopped() {
        return context.isRetryStopped();
    }

    @Override
    public List<DataRecord> listAllEntries() {
        // Returns null rather than a list of records.
        return null;
    }
}

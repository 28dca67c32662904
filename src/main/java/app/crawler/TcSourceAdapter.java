/*
 * Binds the generic map cache with String keys and values to this service context. It supplies the
 * TC key prefix, the versioned cache store, cache context, server config and retry-stop flag. Its
 * entries are loaded from every site record.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;

public final class TcSourceAdapter extends AbstractMapCache<String, String> {
    private ServiceContext context;

    public TcSourceAdapter(ServiceContext context) {
        this.context = context;
    }

    @Override
    public String getKeyPrefix() {
        return CacheKeyType.TC.name();
    }

    @Override
    public CacheKey getConfig() {
        return context.getCacheStore().getVersionedCache();
    }

    @Override
    public CacheContext getCache() {
        return context.getCacheContext();
    }

    @Override
    public ServerConfig getListener() {
        return context.getServerConfig();
    }

    @Override
    public boolean isRetryStopped() {
        return context.isRetryStopped();
    }

    @Override
    public List<DataRecord> getEntries() {
        // Casts through a raw List. This unchecked conversion holds only if findAll returns
        // DataRecord instances.
        return (List<DataRecord>) (List) context.getSiteDao().findAll();
    }
}

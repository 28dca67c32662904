/*
 * Plugs a ServiceContext into AbstractMapCache, keyed by Long with Object[] values. Each hook
 * forwards to the context, apart from the fixed key prefix and the entry list.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;
import java.util.List;

public final class ServiceAdapter extends AbstractMapCache<Long, Object[]> {
    private ServiceContext context;

    public ServiceAdapter(ServiceContext context) {
        this.context = context;
    }

    @Override
    public String getKeyPrefix() {
        // name() yields the constant's declared identifier, so the prefix is "CUC".
        return CacheKeyType.CUC.name();
    }

    @Override
    public CacheKey getConfig() {
        return this.context.getCacheStore().getVersionedCache();
    }

    @Override
    public CacheContext getCache() {
        return this.context.getCacheContext();
    }

    @Override
    public ServerConfig getListener() {
        return this.context.getServerConfig();
    }

    @Override
    public boolean isRetryStopped() {
        return this.context.isRetryStopped();
    }

    @Override
    public List<DataRecord> getEntries() {
        return null;
    }
}

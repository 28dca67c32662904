package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;

/**
 * The cached crawl bot pool (the default entry, a list of CounterEntry) and the bot
 * availability flag (the entry under CacheKeyType.SPLC, "Y" or "N"), under the SPLC prefix.
 */
public final class CrawlBotCache extends AbstractCommonCacheService<Object> {

    private final ServiceContext context;

    public CrawlBotCache(ServiceContext context) {
        this.context = context;
    }

    @Override
    public String getKeyPrefix() {
        return CacheKeyType.SPLC.name();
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

    /** No entry is kept per record. */
    @Override
    public List<DataRecord> listAllEntries() {
        return null;
    }
}

/*
 * Gives the site table cache task its site records, its name, and the cache, store, database and
 * enabled flag taken from the service context. loadSites reads all sites, keys them by id, passes
 * the map to reload and then returns it.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;
import com.evsaro.crawler.model.Crawler_SiteTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SiteTableCacheTask extends BaseCacheTask<Crawler_SiteTable> {

    private ServiceContext context;

    public SiteTableCacheTask(ServiceContext context) {
        this.context = context;
    }

    public Map<Long, Crawler_SiteTable> loadSites() {
        List<Crawler_SiteTable> siteTables = context.getSiteDao().findAll();
        Map<Long, Crawler_SiteTable> map = new HashMap<Long, Crawler_SiteTable>();
        if (siteTables != null && !siteTables.isEmpty()) {
            for (Crawler_SiteTable siteTable : siteTables) {
                // When sites share an id, only the last one read is kept. A null or empty result
                // reloads an empty map.
                map.put(siteTable.getId(), siteTable);
            }
        }
        reload(map);
        return map;
    }

    @Override
    public List<DataRecord> getSiteList() {
        // The double cast through a raw List returns the DAO's list as DataRecord elements without
        // building a new list.
        return (List<DataRecord>) (List) context.getSiteDao().findAll();
    }

    @Override
    public String getTaskName() {
        return CacheKeyType.SIC.name();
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
    public boolean isCacheEnabled() {
        return context.isCacheEnabled();
    }

}

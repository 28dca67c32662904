/*
 * Caches one shared list of Event objects under a single key and merges updates into it with
 * optimistic versioned writes. The cache store, cache context, server config and retry-stop flag
 * all come from the ServiceContext given at construction.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScheduleCacheService extends
        AbstractCommonCacheService<List<Event>>
{
    private ServiceContext context;

    public ScheduleCacheService(ServiceContext context)
    {
        this.context = context;
    }

    public void putBySync(List<Event> list)
    {
        final String key = buildKey(new Object[] { null });
        boolean updated = true;
        CacheKey store = getCacheStore();
        // Each pass rereads the cached list and its version, so a write lost to a concurrent
        // update is retried on fresh data until it succeeds or retrying is stopped.
        do
        {
            VersionedValue cacheValue = store.getVersioned(key);
            List<Event> newList = (List) store.get(key);
            if (newList == null)
            {
                newList = list;
            }
            else if (!newList.isEmpty())
            {
                Map<String, Event> beanMap = new HashMap<String, Event>(
                        list.size());

                for (Event s : list)
                {
                    beanMap.put(s.getId(), s);
                }

                for (Event s : newList)
                {
                    if (beanMap.containsKey(s.getId()))
                    {
                        s.setPayload(beanMap.get(s.getId())
                                .getPayload());
                        s.setExtra(beanMap.get(s.getId())
                                .getExtra());
                    }
                }
            }
            // Without a version, an unconditional put is used and updated stays true, so the loop
            // ends after one pass.
            if (cacheValue == null)
            {
                store.put(key, newList);
            }
            else
            {
                updated = store.putIfVersion(key, cacheValue, newList);
            }
        } while ((!updated) && (!isRetryStopped()));
        if (!updated)
        {
            Log2.error("Concurrent modification exception in ScheduleCacheService.putBySync(List<ScheduleBean> listScheduleBean)");
        }
    }

    @Override
    public String getKeyPrefix()
    {
        return CacheKeyType.SC.name();
    }

    @Override
    public CacheKey getCacheStore()
    {
        return this.context.getCacheStore().getVersionedCache();
    }

    @Override
    public CacheContext getCache()
    {
        return this.context.getCacheContext();
    }

    @Override
    public ServerConfig getDatabase()
    {
        return this.context.getServerConfig();
    }

    @Override
    public boolean isRetryStopped()
    {
        return this.context.isRetryStopped();
    }

    @Override
    public List<DataRecord> listAllEntries()
    {
        return (List<DataRecord>) (List) this.context.getSiteDao().findAll();
    }
}

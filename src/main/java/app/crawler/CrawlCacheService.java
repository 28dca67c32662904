/*
 * Binds the generic cache service to crawl cache entries, resolving the store, cache, database and
 * retry flag from the shared service context on each call, with the simple class name as key
 * prefix.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;

/**
 * 默认抓取缓存类
 */
public final class CrawlCacheService extends AbstractCommonCacheService<CrawlCacheEntry> {
	
	private ServiceContext services;
	
	public CrawlCacheService(ServiceContext services) {
		this.services = services;
	}
	
	@Override
	public String getKeyPrefix() {
		return getClass().getSimpleName();
	}

	@Override
	public CacheKey getCacheStore() {
		return services.getCacheStore().getVersionedCache();
	}
	
	@Override
	public CacheContext getCache() {
		return services.getCacheContext();
	}

	@Override
	public ServerConfig getDatabase() {
		return services.getServerConfig();
	}
	

	@Override
	public boolean isRetryStopped() {
		return services.isRetryStopped();
	}
	
	/**
	 * Returning null makes clearAll skip its record loop, so it removes only the default key.
	 */
	@Override
	public List<DataRecord> listAllEntries() {
		// no implement
		return null;
	}

}

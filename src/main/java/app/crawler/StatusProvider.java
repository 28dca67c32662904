/*
 * Supplies what a common cache service needs from the service context. This covers keys prefixed
 * with COC, the cache map's versioned cache as the store, the cache context, the server
 * configuration as the database, and the retry-stopped flag.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;

public final class StatusProvider extends AbstractCommonCacheService<Object> {

	private ServiceContext holder;

	public StatusProvider(ServiceContext holder) {
		this.holder = holder;
	}

	@Override
	public String getKeyPrefix() {
		return CacheKeyType.COC.name();
	}

	@Override
	public CacheKey getCacheStore() {
		return holder.getCacheMap().getVersionedCache();
	}

	@Override
	public CacheContext getCache() {
		return holder.getCacheContext();
	}

	@Override
	public ServerConfig getDatabase() {
		return holder.getServerConfig();
	}

	@Override
	public boolean isRetryStopped() {
		return holder.isRetryStopped();
	}

	@Override
	public List<DataRecord> listAllEntries() {
		return null;
	}
}

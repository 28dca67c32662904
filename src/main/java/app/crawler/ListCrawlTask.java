/*
 * Supplies AbstractMapCache with its records, the DMC key prefix and its cache collaborators, each
 * read on demand from the shared ServiceContext.
 */
package app.crawler;

import java.util.List;

import com.evsaro.common.datastore.DataRecord;

/**
 * DMC 缓存
 */
public final class ListCrawlTask extends AbstractMapCache<Long, SpiderInfo> {
	
	private ServiceContext container;
	
	public ListCrawlTask(ServiceContext container) {
		this.container = container;
	}

	@Override
	public List<DataRecord> getEntries() {
		// The raw List cast passes the DAO result as List<DataRecord> unchecked, so a wrong
		// element type fails only when that element is read.
		return (List<DataRecord>) (List) container.getSiteDao().findAll();
	}

	@Override
	public String getKeyPrefix() {
		return CacheKeyType.DMC.name();
	}

	@Override
	public CacheKey getConfig() {
		return container.getCacheStore().getVersionedCache();
	}
	
	@Override
	public CacheContext getCache() {
		return container.getCacheContext();
	}
	
	@Override
	public ServerConfig getListener() {
		return container.getServerConfig();
	}

	@Override
	public boolean isRetryStopped() {
		return container.isRetryStopped();
	}

}

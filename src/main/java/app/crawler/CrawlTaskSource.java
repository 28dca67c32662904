/*
 * Backs a String-keyed AbstractMapCache with collaborators that are all taken from the shared
 * ServiceContext: the CDLC key prefix, the versioned cache, the cache context, the ServerConfig
 * and the retry-stopped flag. getEntries returns null, so this source supplies no preloaded
 * records.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;

/**
 * Crawl task cache
 */
public final class CrawlTaskSource extends AbstractMapCache<String, Object> {
	
	public static final String FINISHED_DATE_KEY = "FINISHEDDATE";
	private ServiceContext context;
	
	public CrawlTaskSource(ServiceContext context) {
		this.context = context;
	}
	
	@Override
	public String getKeyPrefix() {
		return CacheKeyType.CDLC.name();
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
		return null;
	}
}

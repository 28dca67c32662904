package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;

/**
 * Crawl task cache
 */
public final class CrawlTaskSource extends AbstractMapCache<String, Object> {
	
	public static final String FINISHED_DATE_KEY = "FINISHEDDATE";
	/**
	 * Every cache setting is read from this context on each call, so changes to the context show
	 * up here.
	 */
	private ServiceContext database;
	
	public CrawlTaskSource(ServiceContext database) {
		this.database = database;
	}
	
	@Override
	public String getKeyPrefix() {
		// The key prefix is the enum constant's name, so renaming the constant changes every cache
		// key.
		return CacheKeyType.CDLC.name();
	}
	
	@Override
	public CacheKey getConfig() {
		return database.getCacheStore().getCacheKey();
	}
	
	@Override
	public CacheContext getCache() {
		return database.getCacheContext();
	}
	
	@Override
	public ServerConfig getListener() {
		return database.getServerConfig();
	}
	
	@Override
	public boolean isRetryable() {
		return database.isRetryable();
	}
	
	@Override
	public List<DataRecord> getEntries() {
		return null;
	}
}

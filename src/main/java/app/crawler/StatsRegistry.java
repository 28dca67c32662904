/*
 * Stores CacheEntry objects through AbstractMapCache, grouped by task name and keyed by task name
 * plus an optional config suffix; each entry's priority field holds the integer id. addEntry and
 * findId build the key the same way, so a lookup must pass the same config, null included, that
 * was used when adding. The other methods hand out collaborators from the shared ServiceContext.
 */
package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;

/**
 * Caches entry ids keyed by task name and optional qualifier.
 */
public final class StatsRegistry extends AbstractMapCache<String, CacheEntry> implements SpiderTaskHost {

	private ServiceContext context;
	
	public StatsRegistry(final ServiceContext context) {
		this.context = context;
	}

	@Override
	public void addEntry(String taskName, String config, int id) {
		CacheEntry entry = new CacheEntry();
		entry.setPriority(id);
		entry.setName(taskName);
		entry.setQualifier(config);
		// The key is the task name alone when config is null, else name_config, e.g. crawl and
		// daily give crawl_daily.
		String key = taskName;
		if (config != null) {
			key = taskName + "_" + config;
		}
		super.putEntryForKey(taskName, key, entry);

	}

	@Override
	public Integer findId(String taskName, String config) throws CacheAccessException {
		String key = taskName;
		if (config != null) {
			key = taskName + "_" + config;
		}
		return super.getEntryForKey(taskName, key).getPriority();
	}

	@Override
	public List<DataRecord> getEntries() {
		return (List<DataRecord>) (List) context.getSiteDao().findAll();
	}

	@Override
	public String getKeyPrefix() {
		return CacheKeyType.STAC.name();
	}

	@Override
	public CacheKey getConfig() {
		return context.getCacheStore().getVersionedCache();
	}

	@Override
	public ServerConfig getListener() {
		return context.getServerConfig();
	}

	@Override
	public CacheContext getCache() {
		return context.getCacheContext();
	}

	@Override
	public boolean isRetryStopped() {
		return context.isRetryStopped();
	}


	/**
	 * The name of this registry, which is its key prefix.
	 */
	@Override
	public String getName() {
		return getKeyPrefix();
	}

	/**
	 * The cache key of the values given, as KeyBuilder builds it.
	 */
	@Override
	public String format(Object... args) {
		return buildKey(args);
	}
}

/*
 * Keeps plugin resource bytes, keyed by class name, for each plugin jar URL in two layers: an
 * in-memory cache map and datastore rows. Loading checks the cache first, then reads the newest
 * stored row and fills the cache from it. Saving writes the cache and adds a new row.
 */
package app.crawler;

import com.evsaro.common.datastore.Blob;
import com.evsaro.crawler.model.Crawler_PluginCacheTable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;

public final class PluginCacheStore implements ResourceStore {
	private ServiceContext context;

	/**
	 * constructor method.
	 * 
	 * @param serviceContext
	 *            ServiceContext
	 */
	public PluginCacheStore(ServiceContext serviceContext) {
		this.context = serviceContext;
	}

	/**
	 * get resource data from plugin.
	 * 
	 * @param jarUrl
	 *            String,plugin jar url
	 * @return Map,return data
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, byte[]> loadResources(String jarUrl) {
		// A cache hit returns the cached map directly without touching the datastore.
		Map<String, byte[]> dataCache = (Map<String, byte[]>) context.getCacheMap()
				.get(jarUrl);
		if (dataCache != null) {
			return dataCache;
		}
		// Rows are ordered newest first and only the first is read, so the most recent save wins
		// when several rows share a jar URL.
		String sql = "select from " + Crawler_PluginCacheTable.class.getName()
				+ " where jarUrl == :jarUrl order by createDate desc";
		ServerConfig config = context.getServerConfig();
		PersistenceManager pm = config.getPersistenceManager();
		try {
			Query query = pm.newQuery(sql);
			List<?> result = (List<?>) query.execute(jarUrl);
			if (result != null && !result.isEmpty()) {
				dataCache = new HashMap<String, byte[]>();
				Crawler_PluginCacheTable pluginCache = (Crawler_PluginCacheTable) result
						.get(0);
				Map<String, Blob> dataArrays = pluginCache.getDataCache();
				for (String className : dataArrays.keySet()) {
					// Each blob is copied out to a byte array while the persistence manager is
					// still open.
					dataCache.put(className, dataArrays.get(className)
							.getBytes());
				}
			}
		} finally {
			// The persistence manager is closed even when the query or the blob copy throws.
			pm.close();
		}
		// Only a non-empty result is cached, so a jar URL with no row is looked up in the
		// datastore again on every call and returns null.
		if (dataCache != null && !dataCache.isEmpty()) {
			context.getCacheMap()
					.put(jarUrl, dataCache);
		}
		return dataCache;
	}

	/**
	 * save data to the cache and the datastore.
	 * 
	 * @param jarUrl
	 *            String,jar url
	 * @param resources
	 *            Map,new plugin content
	 */
	@Override
	public void saveResources(String jarUrl, Map<String, byte[]> resources) {
		// The cache is updated before the datastore save, so later loads in this process see the
		// new resources at once.
		context.getCacheMap()
				.put(jarUrl, resources);
		Map<String, Blob> blobs = new HashMap<String, Blob>();
		for (String className : resources.keySet()) {
			blobs.put(className, new Blob(resources.get(className)));
		}
		// Each save inserts a new row rather than replacing the old one; loading relies on
		// creation date to pick the latest.
		Crawler_PluginCacheTable pluginCache = new Crawler_PluginCacheTable();
		pluginCache.setCreateDate(new Date());
		pluginCache.setDataCache(blobs);
		pluginCache.setJarUrl(jarUrl);
		context.getServerConfig().save(pluginCache);
	}
}

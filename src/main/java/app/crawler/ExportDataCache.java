/*
 * Stores name/value export rows per site and type through the server config's persistence layer
 * and serves them as a name-to-value map cached in the status provider under
 * CrawlDataExport>siteId>type. Writes go row by row and then evict that key, so getFieldMap
 * rebuilds the map from the store on its next miss.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlDataExportTable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.PersistenceManager;

/**
 * 导出数据缓存实现
 */
public final class ExportDataCache implements CrawlDataCache {

	private ServiceContext context;

	public ExportDataCache(ServiceContext context) {
		this.context = context;
	}

	/**
	 * Writes every pair, then drops the cached map for this site and type so the next getFieldMap
	 * rebuilds it from the store. An empty map still evicts.
	 */
	@Override
	public void saveValues(Long siteId, Long rulesVerId, String type, Map<String, String> values) {
		for (String name : values.keySet()) {
			saveValue(siteId, rulesVerId, type, name, values.get(name));
		}
		evictValues(siteId, type);
	}

	/**
	 * Upserts one row: the name is bound as a query parameter and the type is escaped into the
	 * filter text. When several rows match, only the first is updated, and an existing row keeps
	 * its original rulesVerId.
	 */
	private void saveValue(Long siteId, Long rulesVerId, String type, String name, String value) {
		boolean isExist = false;
		String filter = "select from " + Crawler_CrawlDataExportTable.class.getName() + " where siteId==" + siteId + " & type=='" + escapeLiteral(type) + "' & name==nameParam "
				+ "parameters String nameParam";
		PersistenceManager manager = context.getServerConfig().getPersistenceManager();
		try {
			List<Crawler_CrawlDataExportTable> olds = context.getServerConfig().query(
					manager,
					filter,
					name);
			if (olds != null && !olds.isEmpty()) {
				Crawler_CrawlDataExportTable old = olds.get(0);
				old.setValue(value);
				old.setUpdateDate(new Date());
				isExist = true;
			}
		} finally {
			// Closed even if the query throws, in which case the insert below is skipped.
			manager.close();
		}
		if (!isExist) {
			Crawler_CrawlDataExportTable table = new Crawler_CrawlDataExportTable();
			table.setValue(value);
			table.setName(name);
			table.setRulesVerId(rulesVerId);
			table.setSiteId(siteId);
			table.setType(type);
			table.setCreateDate(new Date());
			table.setUpdateDate(table.getCreateDate());
			context.getServerConfig().save(table);
		}
	}

	@Override
	public List<Crawler_CrawlDataExportTable> loadTables(Long siteId, String type) {
		String filter = "select from " + Crawler_CrawlDataExportTable.class.getName()
				+ " where siteId==" + siteId + " & type=='" + escapeLiteral(type) + "'";
		return context.getServerConfig().query(filter);
	}

	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the escapes added next are not doubled again; a'b
		// becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	@Override
	public Map<String, String> getFieldMap(Long siteId, String type) {
		// Must match the key built in evictValues, or saves would not clear this entry.
		String key = "CrawlDataExport>" + siteId + ">" + type;
		Map<String, String> results = null;
		try {
			results = (Map<String, String>) context.getCacheManager().getStatusProvider().getValue(key);
		} catch (CacheMissException e) {
			// On a miss the map is built from the table; a repeated name keeps the later row's
			// value, and an empty result is still cached as an empty map.
			results = new HashMap<String, String>();
			List<Crawler_CrawlDataExportTable> items = loadTables(siteId, type);
			if (items != null && !items.isEmpty()) {
				for (Crawler_CrawlDataExportTable table : items) {
					results.put(table.getName(), table.getValue());
				}
			}
			context.getCacheManager().getStatusProvider().putValue(key, results);
		}
		return results;
	}

	@Override
	public void evictValues(Long siteId, String type) {
		String key = "CrawlDataExport>" + siteId + ">" + type;
		context.getCacheManager().getStatusProvider().removeKey(key);
	}
}

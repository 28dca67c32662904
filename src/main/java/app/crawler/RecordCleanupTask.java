/*
 * Maintains the DLC cache. clearAll removes one key per record the site DAO returns, and
 * enqueueKeys pushes keys onto the cache queue; every collaborator comes from the shared
 * ServiceContext.
 */
package app.crawler;

import java.util.List;

import com.evsaro.common.datastore.DataRecord;

/**
 * DLC 队列缓存
 *      1. 按数据仓储中记录的主键清理缓存
 *      2. 按 id 写入队列 key
 */
public final class RecordCleanupTask extends AbstractCommonCacheService<List<SpiderInfo>> {

	private ServiceContext container;
	
	public RecordCleanupTask(ServiceContext container) {
		this.container = container;
	}

	@Override
	public boolean clearAll() {
		List<DataRecord> records = listAllEntries();
		// A null record list clears nothing, and the method still reports true.
		if (records != null) {
			for (DataRecord record : records) {
				removeKey(record.primaryKey());
			}
		}
		return true;
	}

	@Override
	public List<DataRecord> listAllEntries() {
		return (List<DataRecord>) (List) container.getSiteDao().findAll();
	}

	@Override
	public String getKeyPrefix() {
		return CacheKeyType.DLC.name();
	}
    
	/**
	 * 依次写入 id>1、id>2 与 null>null 三个 key
	 */
	public boolean enqueueKeys(Long id) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(id);
		sb.append(">");
		sb.append("1");
		
		String key = buildKey(sb.toString());
		
		getCache().enqueue(key);
		
		// Resetting the length reuses the builder without carrying the previous key text into the
		// next one.
		sb.setLength(0);
		sb.append(id);
		sb.append(">");
		sb.append("2");
		
		key = buildKey(sb.toString());
		
		getCache().enqueue(key);
		
		sb.setLength(0);
		// Appending a null Object writes the text "null". For id 42 the keys are built from 42>1,
		// 42>2 and null>null, and the third key is the same on every call.
		sb.append((Object) null);
		sb.append(">");
		sb.append((Object) null);
		
		key = buildKey(sb.toString());
		
		getCache().enqueue(key);

		return true;
	}

	@Override
	public CacheKey getCacheStore() {
		return container.getCacheStore().getVersionedCache();
	}
	
	@Override
	public CacheContext getCache() {
		return container.getCacheContext();
	}
	
	@Override
	public ServerConfig getDatabase() {
		return container.getServerConfig();
	}

	@Override
	public boolean isRetryStopped() {
		return container.isRetryStopped();
	}

}

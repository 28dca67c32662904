package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.List;

/**
 * 通用缓存项抽象类
 */
public abstract class AbstractCommonCacheService<T> extends KeyBuilder {
	
	/**
	 * 获取缓存存储类
	 * @return 缓存存储类实例
	 */
	public abstract CacheKey getCacheStore();
	
	/**
	 * 获取缓存上下文类
	 * @return 缓存上下文类实例
	 */
	public abstract CacheContext getCache();
	
	/**
	 * 获取数据库上下文类
	 * @return 数据库上下文类实例
	 */
	public abstract ServerConfig getDatabase();
	
	/**
	 * 保存冲突时是否停止重试
	 * @return true-停止重试，false-继续重试
	 */
	public abstract boolean isRetryStopped();
	
	/**
	 * 列举所有缓存对应的记录
	 * @return 数据库记录
	 */
	public abstract List<DataRecord> listAllEntries();
	
	/**
	 * 查询缺省键是否存在
	 * @return true-是，false-否
	 */
	public boolean containsDefaultKey() {
		// A null key stands for the default entry throughout this class.
		return containsKey(null);
	}
	
	/**
	 * 查询键值是否存在
	 * @param key 关键字，允许为空
	 * @return true-是，false-否
	 */
	public boolean containsKey(Object key) {
		String cacheKey = buildKey(key);
		return getCache().containsKey(cacheKey);
	}
	
	/**
	 * 清除所有key值
	 * @return 始终返回true
	 */
	public boolean clearAll() {
		// The default entry is removed separately from the listed records. If listAllEntries
		// returns null, only the default entry is cleared. The method always returns true.
		removeDefault();
		
		List<DataRecord> records = listAllEntries();
		if (records != null) {
			for (DataRecord record : records) {
				String cacheKey = buildKey(record.primaryKey());
				getCache().remove(cacheKey);
			}	
		}	

		return true;
	}

	/**
	 * 清除缺省key项
	 */
	public void removeDefault() {
		removeKey(null);
	}
	
	/**
	 * 清除key值
	 * @param key 关键字，允许为空
	 */
	public void removeKey(Object key) {
		String cacheKey = buildKey(key);
		getCache().remove(cacheKey);
	}
	
	/**
	 * 将缺省缓存项存放入 
	 * @param t 泛型实例
	 */
	public void putValueDefault(T t) {
		putValue(null, t);
	}
	
	/**
	 * 将缓存项存放入 
	 * @param key 关键字，允许为空
	 * @param t 泛型实例
	 */
	public void putValue(Object key, T t) {
		String cacheKey = buildKey(key);
		CacheContext cache = getCache();
		cache.put(cacheKey, t);
	}

	/**
	 * 将缺省缓存项存放入，如果已存在则更新
	 * @param t 泛型实例
	 */
	public void saveOrUpdateDefault(T t) {
		saveOrUpdate(null, t);
	}
	
	/**
	 * 将缓存项存放入，如果已存在则更新
	 * 
	 * @param key 关键字，允许为空
	 * @param t 泛型实例
	 */
	public void saveOrUpdate(Object key, T t) {
		saveInternal(key, t, Boolean.TRUE);
	}
	
	/**
	 * 更新缺省缓存项
	 * @param t 泛型实例
	 */
	public void updateDefault(T t) {
		update(null, t);
	}
	
	/**
	 * 更新缓存项
	 * @param key 关键字，允许为空
	 * @param t 泛型实例
	 */
	public void update(Object key, T t) {
		saveInternal(key, t, Boolean.FALSE);
	}
	
	/**
	 * 实际进行缓存存储/更新操作
	 * 
	 * @param key 关键字，允许为空
	 * @param t 泛型实例
	 * @param override 不存在是否存入
	 */
	private void saveInternal(Object key, T t, boolean override) {
		String cacheKey = buildKey(key);
		boolean success = true;
		CacheKey store = getCacheStore();
		
		// The version is read before each write so that putIfVersion fails if another writer changed
		// the entry in between. The loop repeats while putIfVersion fails and isRetryStopped() returns
		// false, so returning true stops after one attempt.
		do {
			VersionedValue versioned = store.getVersioned(cacheKey);
			Object value = store.get(cacheKey);
			// With override false, a missing entry is left missing and nothing is written.
			if (value == null && !override) {
				return;
			}
			
			if (versioned == null) {
				// The put result is not checked, so success stays true.
				store.put(cacheKey, t);
			} else {
				success = store.putIfVersion(cacheKey, versioned, t);
			}
		} while(!success && !isRetryStopped());
		
		// After giving up, only a warning is logged and the new value is not stored.
		if (!success) {
			Log2.warn("Concurrent modification exception in " +
					"AbstractCommonCacheService.save(Object key(" + key +"), T t)");
		}
	}
	
	/**
	 * 获取缺省key对应的缓存
	 * 
	 * @return 指定泛型所指定的类型实例
	 * @throws CacheMissException 缓存异常
	 */
	public T getDefaultValue() throws CacheMissException {
		return getValue(null);
	}
	
	/**
	 * 获取key值对应的缓存
	 * 
	 * @param key 关键字，允许为空
	 * @return 指定泛型所指定的类型实例
	 * @throws CacheMissException 缓存异常
	 */
	@SuppressWarnings("unchecked")
	public T getValue(Object key) throws CacheMissException {
		String cacheKey = buildKey(key);
		CacheContext cache = getCache();
		Object obj = cache.get(cacheKey);
		// A missing entry throws instead of returning null, so null can never be returned.
		if (obj == null) {
			throw new CacheMissException("Object of the key[" + cacheKey + "] is not cached.");
		}
		return (T)obj;
	}
}

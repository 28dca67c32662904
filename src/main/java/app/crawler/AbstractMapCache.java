package app.crawler;

import com.evsaro.common.datastore.DataRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这些方法不提供线程安全保障，如有需要可由子类继承。<br />
 * 该类会保证Map转换过程的原子操作.
 */
public abstract class AbstractMapCache<K, V> extends KeyBuilder {

	/**
	 * Subclasses supply the record list that clearAll walks and the stores this class reads and
	 * writes through.
	 */
	public abstract List<DataRecord> getEntries();

	public abstract CacheKey getConfig();

    public abstract CacheContext getCache();

    public abstract ServerConfig getListener();

    public abstract boolean isRetryStopped();

    /**
	 * 判断是否包含key为null的Map
	 * 
	 * @return 若包含true, 否则false
	 */
	
	public boolean containsNullKey() {
		// The null key names the default map that every overload without a key argument uses.
		return containsKey(null);
	}

    /**
	 * 判断是否包含key的Map
	 * 
	 * @param key
	 * @return 若包含true, 否则false
	 */
	
	public boolean containsKey(Object key) {
		String buildKey = buildKey(key);
		return getCache().containsKey(buildKey);
	}

	/**
	 * The null-key map is removed first through removeNullKey(), then one map per entry primary key. A
	 * null entry list removes only the null-key map. Always returns true.
	 */
	public boolean clearAll() {
		// 先删除null key的Map，再删除各条目主键对应的Map
		removeNullKey();
		List<DataRecord> subIds = getEntries();
		if (subIds != null) {
			for (DataRecord subId : subIds) {
				String buildKey = buildKey(subId.primaryKey());
				getCache().remove(buildKey);
			}
		}
		return true;
	}

	public boolean removeNullKey() {
		return removeKey(null);
	}

	/**
	 * 删除key的Map;
	 * 
	 * @param key
	 * @return true
	 */
	
	public boolean removeKey(Object key) {
		String buildKey = buildKey(key);
		getCache().remove(buildKey);
		return true;
	}

	/**
	 * 保存null key的Map;
	 * 
	 * @param map
	 */
	
	public void saveMap(Map<K, V> map) {
		saveMapForKey(null, map);
	}

	/**
	 * 保存key的Map;
	 * 
	 * @param key
	 * @param map
	 */
	
	public void saveMapForKey(Object key, Map<K, V> map) {
		String buildKey = buildKey(key);
		getCache().put(buildKey, map);
	}

	/**
	 * 添加单个元素到null key的Map
	 * 
	 * @param k
	 * @param v
	 */
	
	public void putEntry(K k, V v) {
		putEntryForKey(null, k, v);
	}

	/**
	 * 添加单个元素到key的Map
	 * 
	 * @param key
	 * @param k
	 * @param v
	 */
	
	public void putEntryForKey(Object key, K k, V v) {
		saveInternal(key, k, v, true);
	}

	/**
	 * 替换掉单个元素
	 * 
	 * @param k
	 * @param v
	 */
	
	public void replaceEntry(K k, V v) {
		replaceEntryForKey(null, k, v);
	}

	/**
	 * 替换掉key上的单个元素
	 * 
	 * @param k
	 * @param v
	 */
	
	public void replaceEntryForKey(Object key, K k, V v) {
		saveInternal(key, k, v, false);
	}

	/**
	 * 删除null key上的单个元素
	 * 
	 * @param k
	 */
	
	public void removeEntry(K k) {
		removeEntryForKey(null, k);
	}

	
	/**
	 * The version is read before the value, so putIfVersion rejects the write if another writer
	 * changed the map in between. With no version, put overwrites without a check. A missing
	 * map or absent k writes nothing. A final failure is only logged, never thrown.
	 */
	@SuppressWarnings("unchecked")
	public void removeEntryForKey(Object key, K k) {
		String buildKey = buildKey(key);
		boolean success = true;
		CacheKey cacheService = getConfig();
		do {
			VersionedValue versionedValue = cacheService.getVersioned(buildKey);
			Map<K, V> map = (Map<K, V>) cacheService.get(buildKey);
			if (map != null && map.containsKey(k)) {
				map.remove(k);
				if (versionedValue == null) {
					cacheService.put(buildKey, map);
				} else {
					success = cacheService.putIfVersion(buildKey, versionedValue,
							map);
				}
			}
		} while (!success && !isRetryStopped());
		if (!success) {
			Log2.error("Concurrent modification exception in AbstractMapCacheService.remove(Object key(" + key + "),  K k(" + k + "))");
		}
	}

	/**
	 * 取得null key上的Map
	 * 
	 * @return
	 * @throws CacheMissException
	 *             如果相应的Map没有被保存过，则抛出该异常
	 */
	
	public Map<K, V> getMap() throws CacheMissException {
		return getMapForKey(null);
	}

	/**
	 * 取得key上的Map
	 * 
	 * @param key
	 * @return
	 * @throws CacheMissException
	 *             如果相应的Map没有被保存过，则抛出该异常
	 */
	@SuppressWarnings("unchecked")
	
	public Map<K, V> getMapForKey(Object key) throws CacheMissException {
		String buildKey = buildKey(key);
		Map<K, V> map = (Map<K, V>) getCache().get(buildKey);
		if (map == null) {
			throw new CacheMissException("Object of the key[" + buildKey
					+ "] is not cached.");
		}
		return map;
	}

	/**
	 * 从null key上取得Map中的某个K对应的V值
	 * 
	 * @param k
	 * @return
	 * @throws CacheMissException
	 *             如果相应的Map没有被保存过，或者不包含这个k，则抛出该异常
	 */
	
	public V getEntry(K k) throws CacheMissException {
		return getEntryForKey(null, k);
	}

	/**
	 * 从key上取得Map中的某个K对应的V值
	 * 
	 * 
	 * @param key
	 * @param k
	 * @return
	 * @throws CacheMissException
	 *             如果相应的Map没有被保存过，或者不包含这个k，则抛出该异常
	 */
	@SuppressWarnings("unchecked")
	
	public V getEntryForKey(Object key, K k) throws CacheMissException {
		String buildKey = buildKey(key);
		Map<K, V> map = (Map<K, V>) getCache().get(buildKey);
		// The containsKey check lets a stored null value come back as null, while an absent k
		// throws.
		if (map == null || !map.containsKey(k)) {
			throw new CacheMissException("Object of the key[" + buildKey
					+ "] is not cached.");
		}
		return map.get(k);
	}

	/**
	 * When isCreatingIfNotExists is true, a missing map starts as a new HashMap. When false, a
	 * missing map makes this return without writing. An existing map still gains k even if it
	 * lacked it. Version handling and failure logging match removeEntryForKey.
	 */
	@SuppressWarnings("unchecked")
	private void saveInternal(Object key, K k, V v,
                              boolean isCreatingIfNotExists) {
		String buildKey = buildKey(key);
		boolean success = true;
		CacheKey cacheService = getConfig();
		do {
			VersionedValue versionedValue = cacheService.getVersioned(buildKey);
			Map<K, V> map = (Map<K, V>) cacheService.get(buildKey);
			if (map == null) {
				if (isCreatingIfNotExists) {
					map = new HashMap<K, V>();
				} else {
					return;
				}
			}
			map.put(k, v);
			if (versionedValue == null) {
				cacheService.put(buildKey, map);
			} else {
				success = cacheService.putIfVersion(buildKey, versionedValue,
						map);
			}
		} while (!success && !isRetryStopped());
		if (!success) {
			Log2.error("Concurrent modification exception in AbstractMapCacheService.save(Object key(" + key + "), K k, V v)");
		}

	}

	/**
	 * The prefix is the concrete subclass's simple name, so renaming a subclass changes this
	 * value.
	 */
	@Override
	public String getKeyPrefix() {
		return this.getClass().getSimpleName();
	}

}

/*
 * Process-wide singleton over a static synchronized BoundedMap limited to 1000 entries. get
 * catches any exception, logs it and returns null, so null can mean an absent key, a null value or
 * a failure.
 */
package app.crawler;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MemCache {

	private static final Log LOG = LogFactory.getLog(MemCache.class);
	private static final int MAX_SIZE = 1000;
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads only ever
	 * see a fully constructed instance.
	 */
	private static volatile MemCache instance = null;
	private static Map<Object, Object> cache = Collections
			.synchronizedMap(new BoundedMap<Object, Object>(MAX_SIZE));

	private MemCache() {
	}

	public static MemCache getInstance() {
		if (instance == null) {
			synchronized (MemCache.class) {
				if (instance == null) {
					instance = new MemCache();
				}
			}
		}
		return instance;
	}

	public Object get(Object key) {
		Object value = null;
		try {
			value = cache.get(key);
		} catch (Exception e) {
			LOG.error("MemCache error, " + e.getMessage());
		}
		return value;
	}

	/**
	 * put and remove also lock the MemCache instance, on top of the map's own lock. get, clear and
	 * containsKey take only the map's lock.
	 */
	public synchronized Object put(Object key, Object value) {
		return cache.put(key, value);
	}

	public void clear() {
		cache.clear();
	}

	public boolean containsKey(Object key) {
		return cache.containsKey(key);
	}

	public synchronized Object remove(Object key) {
		return cache.remove(key);
	}

}

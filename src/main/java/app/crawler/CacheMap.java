/*
 * Presents the process-wide MemCache as a Cache, counting hits on reads. Large byte arrays are
 * stored as chunks under derived keys, with a key list under the original key. All instances share
 * the one MemCache store, while each instance keeps its own hit count.
 */
package app.crawler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheMap implements Cache {
	private static final Log log = LogFactory.getLog(CacheMap.class);

	/**
	 * Largest chunk size in bytes that putBytes hands to the splitter. Changing it affects only
	 * later writes, since getBytes follows the stored key list.
	 */
	public static int chunkSize = 1000000;
	private int hitCount;
	private MemCache store = MemCache.getInstance();

	@Override
	public void clear() {
		store.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return store.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		log.error("containsValue(Object arg0) not implemented");
		return false;
	}

	@Override
	public Set entrySet() {
		log.error("entrySet() not implemented");
		return null;
	}

	@Override
	public Object get(Object key) {
		// A hit is counted only when the key is present, so a miss leaves hitCount unchanged and
		// returns null.
		if (store.containsKey(key)) {
			hitCount++;
			return store.get(key);
		}
		return null;
	}

	@Override
	public boolean isEmpty() {
		log.error("isEmpty() not implemented");
		return false;
	}

	@Override
	public Set keySet() {
		log.error("keySet() not implemented");
		return null;
	}

	@Override
	public Object put(Object key, Object value) {
		return store.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		return store.remove(key);
	}

	@Override
	public int size() {
		log.error("size() not implemented");
		return 0;
	}

	@Override
	public Collection values() {
		log.error("values() not implemented");
		return null;
	}

	@Override
	public byte[] getBytes(String key) {
		// The key itself holds the joined chunk-key list written by putBytes. Each chunk read also
		// goes through get, so it counts as a hit too.
		Object keyListObj = this.get(key);
		String keyList = (String) keyListObj;
		if (keyList != null) {
			List<byte[]> list = new ArrayList<byte[]>();
			String[] keys = KeyList.split(keyList);
			for (String k : keys) {
				byte[] value = (byte[]) this.get(k);
				// One missing chunk makes the whole read return null rather than partial bytes.
				if (value == null) {
					return null;
				}
				list.add(value);
			}
			return ByteChunks.merge(list);
		}
		return null;
	}

	@Override
	public void putBytes(String key, byte[] value) {
		List<String> keys = new ArrayList<String>();
		// Chunk i goes under the key, '#' and i, such as "img#0" and "img#1", so that no chunk of
		// one key is another key plus a digit; the key itself then holds the joined list.
		List<byte[]> chunks = ByteChunks.split(value, chunkSize);
		int i = 0;
		for (byte[] b : chunks) {
			String k = key + "#" + String.valueOf(i);
			this.put(k, b);
			keys.add(k);
			i++;
		}
		// Written after all chunks are stored. getBytes starts from this list, and the order of
		// keys in it is the merge order.
		this.put(key, KeyList.join(keys));
	}

	@Override
	public int getHitCount() {
		return hitCount;
	}

	@Override
	public CacheKey getVersionedCache() {
		return ObjectCache.getInstance();
	}

	@Override
	public CountingStoreApi newCountingStore() {
		return new CountingStore();
	}

	@Override
	public int getEvictionCount() {
		return 0;
	}

	@Override
	public void putAll(Map<? extends Object, ? extends Object> arg0) {
		log.error("putAll(Map<? extends Object, ? extends Object> m) not implemented");
	}
}

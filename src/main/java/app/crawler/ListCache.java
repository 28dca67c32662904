/*
 * Buffers crawl log entries per key in the shared cache context, capped at 1000 entries a key.
 * Callers append with addToList and later drain the whole list at once with takeList.
 */
package app.crawler;

import java.util.ArrayList;
import java.util.List;

public class ListCache implements ListCacheStore {

	private int maxListSize = 1000;
	private ServiceContext context;
	public ListCache(ServiceContext context) {
		this.context = context;
	}

	@Override
	public List<CrawlLogEntry> takeList(String key) {
		List<CrawlLogEntry> logs = null;
		// Locking on the interned key makes the take and the remove one step against concurrent
		// addToList calls using an equal key string. Returns null when nothing is buffered.
		synchronized (key.intern()) {
			logs = (List<CrawlLogEntry>) context.getCacheContext().get(key);
			if (logs != null) {
				context.getCacheContext().remove(key);
			}
		}
		return logs;
	}

	@Override
	public void addToList(String key, CrawlLogEntry log) {
		synchronized (key.intern()) {
			List<CrawlLogEntry> logs = (List<CrawlLogEntry>) context.getCacheContext().get(key);
			if (logs == null) {
				logs = new ArrayList<CrawlLogEntry>();
			} else {
				// Once a key holds 1000 entries, new entries are silently dropped until takeList
				// empties it.
				if (logs.size() >= maxListSize) {
					return;
				}
			}
			logs.add(log);
			// The list is put back after each add so the cache entry holds the updated list,
			// including a list that was just created.
			context.getCacheContext().put(key, logs);
		}
	}

	@Override
	public void removeKey(Object key) {
		// Runs without the per-key lock, unlike the other two methods.
		context.getCacheContext().remove(key);
	}
}

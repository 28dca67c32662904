/*
 * Declares a host's name, keyed id entries and lookup, formatting and cache-key configuration.
 */
package app.crawler;

public interface SpiderTaskHost {
	String getName();

	boolean removeNullKey();

	void addEntry(String type, String key, int entityId);

	String format(Object... args);

	Integer findId(String type, String key) throws CacheMissException;

	CacheKey getConfig();
}

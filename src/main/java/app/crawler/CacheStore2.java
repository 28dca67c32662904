package app.crawler;

public interface CacheStore2 {
	/**
	 * attach registers a runner under a key; removeByKey takes an app id.
	 */
	public void attach(RulesTestRunner crawlProcessGH, String key);

	public RulesTestRunner create(String key);

	public void removeByKey(Long appId);
}

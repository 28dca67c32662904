package app.crawler;

public interface CacheStore2 {
	/**
	 * reportFailure takes the message of a runner's failed fetch; removeByKey takes an app id.
	 */
	public void reportFailure(RulesTestRunner runner, String message);

	public RulesTestRunner create(String project);

	public void removeByKey(Long appId);
}

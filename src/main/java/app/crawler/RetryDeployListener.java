package app.crawler;

/**
 * Retryable data deploy progress
 */
public final class RetryDeployListener implements RetryListener {
	
	private ServiceContext database;
	
	public RetryDeployListener(ServiceContext database) {
		this.database = database;
	}
	
	@Override
	public void handle(Event event) {
		Log2.info("Retry data deploy.");
		
		// Every retry event resets the deployer status to 0, whatever its current state.
		database.getDataDeployer().redeployPending(0);
	}
	
}

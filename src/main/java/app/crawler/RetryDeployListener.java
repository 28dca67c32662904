/*
 * On any event, logs a line and asks the context's data deployer to redeploy pending data, passing
 * 0. The event itself is not read.
 */
package app.crawler;

/**
 * Retryable data deploy progress
 */
public final class RetryDeployListener implements RetryListener {
	
	private ServiceContext context;
	
	public RetryDeployListener(ServiceContext context) {
		this.context = context;
	}
	
	@Override
	public void handle(Event event) {
		Log2.info("Retry data deploy.");
		
		context.getDataDeployer().redeployPending(0);
	}
	
}

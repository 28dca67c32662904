package app.crawler;

public final class CronUpdateHandler implements RetryListener {
	private ServiceContext context;

	public CronUpdateHandler(ServiceContext serviceContext) {
		context = serviceContext;
	}

	@Override
	public void runCronUpdate(Event source) {
		Long siteId = (Long) source.getAttribute("siteId");
		SiteInfo site = context.getSiteService().findSite(siteId);
		// Only sites not marked repeat have 0 passed to updateRepeat; repeating sites are left
		// unchanged.
		if (!site.isRepeat()) {
			Log2.info(MessageResolver.getMessage("cron.update.url", siteId));
			context.getTaskService().getScheduler().updateRepeat(siteId, 0);
		}
	}
}

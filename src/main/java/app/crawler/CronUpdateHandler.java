/*
 * Reacts to an event carrying a site id by pushing an update task for that site when the loaded
 * site record is not marked as repeating.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_SiteTable;

public final class CronUpdateHandler implements RetryListener {
	private ServiceContext context;

	public CronUpdateHandler(ServiceContext serviceContext) {
		context = serviceContext;
	}

	@Override
	public void handle(Event source) {
		Long siteId = (Long) source.getAttribute("siteId");
		Crawler_SiteTable site = context.getSiteDao().findById(siteId);
		// Repeating sites are skipped; only non-repeating ones get an update task.
		if (!site.isRepeat()) {
			Log2.info(MessageResolver.getMessage("cron.update.url", siteId));
			new ExpiredUrlCleaner(context).pushUpdateTask(siteId, 0);
		}
	}
}

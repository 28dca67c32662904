/*
 * Runs when a scheduled deploy event fires. It looks up the site named by the event's siteId
 * attribute, logs an error and stops if the site is absent, and otherwise enqueues the site on
 * that site's own deploy queue.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_SiteTable;

/**
 * 定时部署队列任务
 */
public final class SiteDeployJob implements RetryListener {
	
	private ServiceContext services;
	
	public SiteDeployJob(ServiceContext services) {
		this.services = services;
	}
	
	/**
	 * 触发部署数据任务
	 * 
	 * @param event 触发事件
	 */
	@Override
	public void handle(Event event) {
		// The attribute must hold a Long, or the cast throws ClassCastException.
		Long siteId = (Long)event.getAttribute("siteId");
		Crawler_SiteTable siteTable = services.getSiteDao().findById(siteId);
		if (siteTable == null) {
			Log2.error(MessageResolver.getMessage("site.not.found.id", siteId));
			return;
		}
		Log2.info(MessageResolver.getMessage("cron.deploy.data", siteId));
		services.getDeployQueue().enqueue(0, siteId,
				siteTable.getDeployQueueName(), true);
	}
}

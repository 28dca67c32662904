package app.crawler;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SiteConfigCache extends AbstractScheduler {

	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance.
	 */
	private static volatile SiteConfigCache instance;
	private ServiceContext holder;

	/**
	 * siteConfig is used only on the first call and must be a ServiceContext, or the constructor's
	 * cast fails.
	 */
	public static SiteConfigCache getInstance(CacheConfig siteConfig) {
		if (instance == null) {
			synchronized (SiteConfigCache.class) {
				if (instance == null) {
					instance = new SiteConfigCache(siteConfig);
				}
			}
		}
		return instance;
	}

	public void reset() {
		// Builds a fresh instance from the same holder, registering handlers and reloading
		// schedules again; callers holding the old one keep it.
		instance = new SiteConfigCache(this.holder);
	}

	private SiteConfigCache(CacheConfig siteConfig) {
		this.holder = (ServiceContext) siteConfig;
		// holder must be set first, since getTimeZone reads it.
		onTimeZoneChanged(holder);
	}

	@Override
	protected TimeZone getTimeZone() {
		return holder.getSiteConfig().getTimeZone();
	}

	@Override
	protected void onTimeZoneChanged(CacheConfig siteConfig) {
		ServiceContext holder = (ServiceContext) siteConfig;
		ConfigBundle configBundle = holder.getConfigBundle();
		registerHandlerByEnum(ScheduledTaskType.CRAWL, configBundle.getCrawlHandler());
		registerHandlerByEnum(ScheduledTaskType.DEPOLY, configBundle.getDeployHandler());
		registerHandlerByEnum(ScheduledTaskType.REMOVE_DATA, configBundle.getRemoveDataHandler());
		registerHandlerByEnum(ScheduledTaskType.UPDATE_URL, configBundle.getUpdateUrlHandler());
		registerHandlerByEnum(ScheduledTaskType.PERSISTENT_CACHE, configBundle.getPersistentCacheHandler());
		registerHandlerByEnum(ScheduledTaskType.RETRY_DEPOLY, configBundle.getRetryDeployHandler());
		registerHandlerByEnum(ScheduledTaskType.STATISTIC_INFO, configBundle.getStatisticHandler());
		registerHandlerByEnum(ScheduledTaskType.EVERY_MINS_TASK, configBundle.getEveryMinsHandler());

		List<Schedule> scheduleList = new ArrayList<>();
		holder.getScheduleLoader().loadSchedules(scheduleList);
		holder.getTaskDispatcher().dispatch(this, scheduleList);
		// With no schedules loaded, setSchedules is skipped and any earlier list stays.
		if (scheduleList != null && !scheduleList.isEmpty()) {
			setSchedules(scheduleList);
		}
	}

	@Override
	protected void afterRun() {
		// Persists the current schedule list after each run.
		List<Schedule> scheduleList = this.getSchedules();
		ScheduleRepo scheduleDao = holder.getScheduleService().getScheduleRepo();
		scheduleDao.saveSchedules(scheduleList);

	}
}

package app.crawler;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SiteConfigCache extends AbstractScheduler {

	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance.
	 */
	private static volatile SiteConfigCache instance;
	private ServiceContext context;

	/**
	 * context is used only on the first call.
	 */
	public static SiteConfigCache getInstance(ServiceContext context) {
		if (instance == null) {
			synchronized (SiteConfigCache.class) {
				if (instance == null) {
					instance = new SiteConfigCache(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Builds the instance of this context in place of any earlier one: the program's start
	 * calls it, so a new start in the same JVM does not keep an earlier context.
	 */
	static SiteConfigCache newInstance(ServiceContext context) {
		synchronized (SiteConfigCache.class) {
			instance = new SiteConfigCache(context);
			return instance;
		}
	}

	public void reset() {
		// Builds a fresh instance from the same context, registering handlers and reloading
		// schedules again; callers holding the old one keep it.
		instance = new SiteConfigCache(this.context);
	}

	/**
	 * Runs the schedules of the current instance (the one getInstance gives, so a reset is
	 * followed) at the start of every minute, on a daemon timer; a timer started before is
	 * stopped. A failing pass is logged and the timer goes on.
	 */
	@Override
	public void start() {
		synchronized (SiteConfigCache.class) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer("schedules", true);
			long delay = 60000L - System.currentTimeMillis() % 60000L;
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try {
						getInstance(context).runSchedules();
					} catch (RuntimeException e) {
						ErrorLogger.logError("Schedules failed.", e);
					}
				}
			}, delay, 60000L);
		}
		Log2.info("Scheduler started.");
	}

	private static Timer timer;

	private SiteConfigCache(ServiceContext context) {
		this.context = context;
		// context must be set first, since getTimeZone reads it.
		init(context);
	}

	@Override
	protected TimeZone getTimeZone() {
		return context.getSettingsStore().getTimeZone();
	}

	@Override
	protected void init(ServiceContext context) {
		ConfigBundle configBundle = context.getConfigBundle();
		registerHandlerByEnum(ScheduledTaskType.CRAWL, configBundle.getCrawlHandler());
		registerHandlerByEnum(ScheduledTaskType.DEPOLY, configBundle.getDeployHandler());
		registerHandlerByEnum(ScheduledTaskType.REMOVE_DATA, configBundle.getRemoveDataHandler());
		registerHandlerByEnum(ScheduledTaskType.UPDATE_URL, configBundle.getUpdateUrlHandler());
		registerHandlerByEnum(ScheduledTaskType.PERSISTENT_CACHE, configBundle.getPersistentCacheHandler());
		registerHandlerByEnum(ScheduledTaskType.RETRY_DEPOLY, configBundle.getRetryDeployHandler());
		registerHandlerByEnum(ScheduledTaskType.STATISTIC_INFO, configBundle.getStatisticHandler());
		registerHandlerByEnum(ScheduledTaskType.EVERY_MINS_TASK, configBundle.getEveryMinsHandler());

		List<Event> scheduleList = new ArrayList<>();
		context.getScheduleService().fillTasks(scheduleList);
		// With no schedules loaded, setSchedules is skipped and any earlier list stays.
		if (scheduleList != null && !scheduleList.isEmpty()) {
			setSchedules(scheduleList);
		}
	}

	@Override
	protected void afterRun() {
		// Persists the current schedule list after each run.
		List<Event> scheduleList = (List<Event>) this.getSchedules();
		context.getCacheManager().getScheduleCache().putValueDefault(scheduleList);

	}
}

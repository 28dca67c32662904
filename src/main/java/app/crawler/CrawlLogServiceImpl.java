/*
 * Reports crawl statistics as counts and JSON, and clears crawl logs, by combining persisted log
 * rows, live statistics counters, task-queue status and cached finish dates from the shared
 * service context. The two JSON builders fill the same item type: a schedule report reads counters
 * for each given id, while a log page reads stored rows and falls back to live counters only for
 * rows that have not finished. Both serialise dates with the date format read from the settings
 * store at call time.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlDataLogTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CrawlLogServiceImpl implements CrawlLogApi {
	private ServiceContext context;

	/**
	 * constructor method.
	 * 
	 * @param serviceContext
	 *            ServiceContext
	 */
	public CrawlLogServiceImpl(ServiceContext serviceContext) {
		this.context = serviceContext;
	}

	/**
	 * count crawl logs
	 * 
	 * @param siteId
	 *            site id
	 * @return Integer
	 */
	@Override
	public Integer countCrawlLogs(Long siteId) {
		// A null site id leaves the object id null, so the counter is queried for this kind with
		// no object id rather than for one site.
		String kind = CounterKind.CRAWL_DATA_LOG.name();
		String objectId = null;
		if (siteId != null) {
			objectId = String.valueOf(siteId);
		}
		return context.getCounter().getCount(kind,
				objectId);
	}

	/**
	 * delete crawl log.
	 * 
	 * @param siteId
	 *            site id
	 */
	@Override
	public boolean clearCrawlLog(Long siteId) {
		String objectId = null;
		if (siteId != null) {
			objectId = String.valueOf(siteId);
		}
		// The site id is passed as given, while the counter object id is its string form, or null
		// when no site is given.
		context.getLogStore()
				.deleteLogs(siteId, Crawler_CrawlDataLogTable.class.getName(),
						CounterKind.CRAWL_DATA_LOG.name(), objectId, 0);
		// The result is true whenever the delete call returns without throwing.
		return true;
	}

	/**
	 * get schedule report.
	 * 
	 * @param sheduleId
	 *            Long
	 * @param sheduleIds
	 *            Long[]
	 * @return String
	 */
	@Override
	public String buildScheduleReport(Long sheduleId, Long[] sheduleIds) {
		Date now = new Date();
		StatisticsCounter counter = context.getCounter();
		TaskQueue queue = context.getTaskQueue();
		CrawlTaskSource taskSource = context.getCacheManager().getCrawlTaskSource();
		List<CrawlLogItem> items = new ArrayList<CrawlLogItem>();
		// Each id becomes one report item; the counters below are keyed by the id's decimal
		// string, the same key later used for the finish-date cache lookup.
		for (Long id : sheduleIds) {
			String objectId = String.valueOf(id);
			CrawlLogItem item = new CrawlLogItem();
			item.setId(id);

			Integer queueIn = counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_IN.name(),
					objectId);
			Integer queueOut = counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_OUT
					.name(), objectId);
			Integer queueRunning = counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_RUNNING
					.name(), objectId);
			Integer dataCount = counter.getCount(CounterKind.SCHEDULE_DATA_COUNT.name(),
					objectId);
			Integer deploySuccess = counter.getCount(CounterKind.SCHEDULE_URL_DEPLOY_SUCCESS
					.name(), objectId);
			Integer urlException = counter.getCount(CounterKind.SCHEDULE_URL_FETCH_EXCEPTION
					.name(), objectId);
			Integer rulesError = counter.getCount(CounterKind.SCHEDULE_URL_RULES_ERROR
					.name(), objectId);

			item.setUrlQueueIn(queueIn);
			item.setUrlQueueOut(queueOut);
			item.setUrlQueueRunning(queueRunning);
			item.setDataCount(dataCount);
			item.setDeploySuccess(deploySuccess);
			item.setUrlException(urlException);
			item.setRulesError(rulesError);

			Date finishDate = null;
			// A cache miss is swallowed and leaves the finish date null, which marks the schedule
			// as still running.
			try {
				finishDate = (Date) taskSource.getEntryForKey(objectId,
						CrawlTaskSource.FINISHED_DATE_KEY);
			} catch (CacheMissException e) {
			}
			// The status lookup passes no queue name and relies on the id alone.
			item.setStatus(queue.getTaskStatus(null, id));
			item.setFinishDate(finishDate);
			// Running schedules report the current time as their end, so for an unfinished
			// schedule both the end date and the time "now" come from the single Date taken at the
			// start of the call.
			item.setEndDate(finishDate == null ? now : finishDate);
			items.add(item);
		}
		// The date adapter uses the configured date format, so every Date field in the items is
		// written in that format.
		JsonBuilder builder = new JsonBuilder();
		builder.registerTypeAdapter(Date.class, new DateAdapter(context
				.getSettingsStore().getDateFormat()));
		builder.build();
		return TypeToken.toJsonWith(items, builder);
	}

	/**
	 * build crawl log page data.
	 * 
	 * @param siteId
	 *            site id
	 * @param start
	 *            start index
	 * @param limit
	 *            page size
	 * @return String
	 */
	@Override
	public String buildCrawlLogPage(Long siteId, int start, Integer limit) {
		List<Crawler_CrawlDataLogTable> logs = context.getCrawlLogDao()
				.queryLogs(siteId, start, limit);
		// No rows gives null rather than an empty JSON array, so callers must handle null.
		if (logs == null || logs.isEmpty()) {
			return null;
		}
		TaskQueue queue = context.getTaskQueue();
		Date now = new Date();
		StatisticsCounter counter = context.getCounter();
		List<CrawlLogItem> items = new ArrayList<CrawlLogItem>();
		for (Crawler_CrawlDataLogTable log : logs) {
			CrawlLogItem item = new CrawlLogItem();
			item.setId(log.getId());
			item.setCreateDate(log.getCreateDate());
			item.setTaskName(log.getTaskName());
			item.setUpdateDate(log.getUpdateDate());
			item.setSiteId(log.getSiteId());
			item.setFinishDate(log.getFinishDate());
			item
					.setStatus(queue.getTaskStatus(log
							.getQueueName(), log.getId()));
			item.setQueueName(log.getQueueName());
			item.setRate(log.getRate());
			// An unfinished log reads the live counters keyed by its own id and ends at the shared
			// "now"; for example a log with no finish date and three URLs in the counter reports
			// urlQueueIn 3 and endDate equal to the time of this call.
			if (log.getFinishDate() == null) {
				String objectId = String.valueOf(log.getId());
				Integer queueIn = counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_IN
						.name(), objectId);
				Integer queueOut = counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_OUT
						.name(), objectId);
				Integer queueRunning = counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_RUNNING
						.name(), objectId);
				Integer dataCount = counter.getCount(CounterKind.SCHEDULE_DATA_COUNT
						.name(), objectId);
				Integer deploySuccess = counter
						.getCount(CounterKind.SCHEDULE_URL_DEPLOY_SUCCESS
								.name(), objectId);
				Integer urlException = counter
						.getCount(CounterKind.SCHEDULE_URL_FETCH_EXCEPTION
								.name(), objectId);
				Integer rulesError = counter
						.getCount(CounterKind.SCHEDULE_URL_RULES_ERROR
								.name(), objectId);
				item.setUrlQueueIn(queueIn);
				item.setUrlQueueOut(queueOut);
				item.setUrlQueueRunning(queueRunning);
				item.setDataCount(dataCount);
				item.setEndDate(now);
				item.setDeploySuccess(deploySuccess);
				item.setUrlException(urlException);
				item.setRulesError(rulesError);
			} else {
				// A finished log uses the figures stored on the row, with the running count fixed
				// at zero and the end date set to the finish date.
				item.setUrlQueueIn(log.getUrlQueueIn());
				item.setUrlQueueOut(log.getUrlQueueOut());
				item.setUrlQueueRunning(0);
				item.setDataCount(log.getDataCount());
				item.setEndDate(log.getFinishDate());
				item.setDeploySuccess(log.getDeploySuccess());
				item.setUrlException(log.getUrlException());
				item.setRulesError(log.getRulesError());
			}
			items.add(item);
		}
		JsonBuilder builder = new JsonBuilder();
		builder.registerTypeAdapter(Date.class, new DateAdapter(context
				.getSettingsStore().getDateFormat()));
		builder.build();
		return TypeToken.toJsonWith(items, builder);
	}
}

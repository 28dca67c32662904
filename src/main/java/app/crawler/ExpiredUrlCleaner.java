/*
 * Marks stale crawl URLs of one site as invalid, in windows, as a self-chaining job. execute reads
 * siteId and startIndex from the job parameters. cleanUrls loads one window of URL ids whose
 * status is negative and above -44, and marks those not updated for more than the site's expiry
 * days with status -44. pushUpdateTask then queues the next window, and the chain stops when a
 * window yields no ids.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlUrlTable;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExpiredUrlCleaner extends AbstractJob {
	private static final int DEFAULT_EXPIRED_DAYS = 7;
	private ServiceContext context;

	public ExpiredUrlCleaner(ServiceContext context) {
		this.context = context;
	}

	@Override
	public void execute(JobContext jobContext) {
		JobRequest request = (JobRequest) jobContext;
		Map<String, String> params = request.getParams();
		// Both parameters must be present; otherwise only an error is logged and nothing is
		// queued.
		if (params != null && params.get("siteId") != null && params.get("startIndex") != null) {
			long siteId = Long.parseLong(params.get("siteId"));
			int startIndex = Integer.parseInt(params.get("startIndex"));
			// Each job handles a window of 500 rows and queues the next window starting at
			// endIndex, less the rows it marked, which leave the selected rows.
			int endIndex = startIndex + 500;
			try {
				if (false) {
					throw (IOException) null;
				}
				cleanUrls(siteId, startIndex, endIndex);
			} catch (IOException err) {
				ErrorLogger.logError(err);
			}
		} else {
			Log2.error(MessageResolver.getMessage("common.param.error2"));
		}
	}

	private void cleanUrls(final long siteId, int startIndex, int endIndex) {
		String sql = "select id from " + Crawler_CrawlUrlTable.class.getName() + " where siteId==" + siteId
				+ " & status<0 & status>-44";
		// Only ids are selected here; a second query loads the full rows matching those ids.
		List<Long> ids = context.getServerConfig().query(sql + " range " + startIndex + "," + endIndex);
		if (ids == null || ids.isEmpty()) {
			return;
		}

		sql = "select from " + Crawler_CrawlUrlTable.class.getName() + " where :p.contains(id)";
		List<Crawler_CrawlUrlTable> urls = context.getServerConfig().query(sql, ids);

		Integer expiredDays = context.getSiteDao().findById(siteId).getExpiredDaysUrl();
		// A site with no expiry setting, or one below one day, falls back to 7 days.
		if (expiredDays == null || expiredDays < 1) {
			expiredDays = DEFAULT_EXPIRED_DAYS;
		}

		Date today = new Date();
		int marked = 0;
		for (Crawler_CrawlUrlTable tbl : urls) {
			Date update_date = tbl.getUpdateDate();
			if (update_date == null) {
				update_date = tbl.getCreateDate();
			}
			// Whole days are compared and the test is strict. With 7 days, a URL updated 7 days
			// and 23 hours ago stays, while one updated 8 days ago is marked.
			if (daysBetween(today, update_date) > expiredDays) {
				tbl.setStatus(-44);
				tbl.setIsInvalid(true);
				context.getServerConfig().update(tbl);
				marked++;
			}
		}
		// For example, the window 0 to 500 with 20 rows marked queues the next job at 480.
		this.pushUpdateTask(siteId, endIndex - marked);
	}

	private static final long daysBetween(Date source, Date target) {
		long interval = 0;
		Calendar cal = Calendar.getInstance();
		cal.setTime(source);
		long sourceTime = cal.getTimeInMillis();
		cal.setTime(target);
		long targetTime = cal.getTimeInMillis();
		// The absolute difference is used, so argument order does not matter, and integer division
		// drops any part of a day.
		interval = Math.abs(targetTime - sourceTime);
		long oneDayMillis = 1000 * 60 * 60 * 24;
		long between_days = interval / oneDayMillis;
		return between_days;
	}

	/**
	 * 推送下一批 URL 更新任务
	 */
	public final void pushUpdateTask(long siteId, int startIndex) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("siteId", String.valueOf(siteId));
		params.put("startIndex", String.valueOf(startIndex));
		JobRequest task = JobRequest
				.newBuilder()
				.setType(TaskType.UPDATE_URL)
				.setTarget(TaskTarget.R3.name())
				.setParams(params).build();
				
		context.getTaskQueue().submit(task);
	}

	@Override
	protected TaskQueue getQueue() {
		return context.getTaskQueue();
	}
}

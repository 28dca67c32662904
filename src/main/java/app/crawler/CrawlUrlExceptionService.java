/*
 * Handles crawl URL fetch failures. It reads a site's failure counter, queues a counter task when
 * a failure is logged, pages failure records into JSON, and resubmits a failed URL as a new crawl.
 * Every operation reaches its counter store, DAO, queue or crawl service through the shared
 * service context.
 */
package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlUrlExceptionTable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 抓取url异常实现类
 */
public final class CrawlUrlExceptionService implements CrawlUrlExceptionOperations {
	
	private ServiceContext services;
	
	public CrawlUrlExceptionService(ServiceContext services) {
		this.services = services;
	}
	
	@Override
	public Integer getFetchExceptionCount(Long siteId) {
		// The counter is addressed by kind name plus the site id as text; for example, site 42
		// reads instance "42".
		String countName = CounterKind.SCHEDULE_URL_FETCH_EXCEPTION.name();
		String instance = String.valueOf(siteId);
		
		return services.getCounterStore().getCount(countName, instance);
	}
	
	@Override
	public boolean logFetchException(Long crawlUrlExceptionId) {
		// The exception id is passed both as the first argument and, as text, as the instance. The
		// method returns true once the call returns.
		services.getTaskQueue().scheduleTask(crawlUrlExceptionId,
				Crawler_CrawlUrlExceptionTable.class.getName(),
				CounterKind.SCHEDULE_URL_FETCH_EXCEPTION.name(),
				crawlUrlExceptionId.toString(), 0);
		return true;
	}
	
	@Override
	public String listExceptionsAsJson(Long siteId, String crawlUrl, Integer page, Integer size) {
		List<Crawler_CrawlUrlExceptionTable> exceptions = services.getCrawlUrlExceptionDao().queryExceptions(
				siteId, crawlUrl, page, size);
		// A null or empty query result yields null rather than an empty JSON array.
		if (exceptions == null || exceptions.isEmpty()) {
			return null;
		}

		JsonBuilder builder = new JsonBuilder();
		// Dates are serialized with the format read from the settings store on each call.
		builder.registerTypeAdapter(Date.class, new DateAdapter(services.getSettingsStore().getDateFormat()));
		builder.build();
		return JsonHelper.toJsonWith(exceptions, builder);
	}
	
	@Override
	public String resubmitCrawlUrl(Long crawlUrlExceptionId) {
		String errorMessage = "";
		// A fresh UUID is returned in every response. When no record matches the id, the message
		// stays empty and no crawl is submitted.
		String logSeq = UUID.randomUUID().toString();
		
		Crawler_CrawlUrlExceptionTable crawlUrlExceptionTable = 
				services.getCrawlUrlExceptionDao().findById(crawlUrlExceptionId);
		if (crawlUrlExceptionTable != null) {
			Long originalUrlId = crawlUrlExceptionTable.getOriginalUrlId(); // 原始url
			String crawlUrl = crawlUrlExceptionTable.getCrawlUrl(); // 抓取失败的url
			CrawlRequest request = new CrawlRequest(null, null, originalUrlId, null, crawlUrl, logSeq, 
					1, false, null, 0, 
					0, 0, null, null, true, null, 0, false);
			try {
				errorMessage = services.getCrawlService().submitCrawl(request, 
						crawlUrlExceptionTable.getSiteId(), null);
			} catch (Exception e) {
				// A submission failure is logged and its message returned in the JSON, not thrown
				// to the caller.
				ErrorLogger.logError(e);
				errorMessage = e.getMessage();
			}
		}
	
		Map<String, String> map = new HashMap<String, String>();
		map.put("logSeq", logSeq);
		map.put("message", errorMessage);
		return JsonHelper.toJson(map);
	}
}

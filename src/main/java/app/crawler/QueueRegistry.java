package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

/**
 * One handler per queue or store. There are no setters, so each getter returns the same instance
 * for the registry's lifetime.
 */
public final class QueueRegistry {
	
	// ////////////////////////////////////////////////////////////////////
	//
	// Task queues
	//
	// ////////////////////////////////////////////////////////////////////
	
	
	private ContentHandler<CrawlRecord> pendingTasks;
	private ContentHandler<CrawlRecord> failedTasks;
	private ContentHandler<CrawlRecord> retryTasks;
	private ContentHandler<CrawlRecord> completedTasks;
	private ContentHandler<CrawlRecord> runningTasks;
	private ContentHandler<CrawlRecord> scheduledTasks;
	
	private ContentHandler<CrawlRecord> urlQueue;
	
	
	// ////////////////////////////////////////////////////////////////////
	//
	// Miscellaneous
	//
	// ////////////////////////////////////////////////////////////////////

	
	private ContentHandler<CrawlRecord> cookieStore;
	private ContentHandler<CrawlRecord> proxyPool; 
	private ContentHandler<CrawlRecord> headerStore;
	private ContentHandler<CrawlRecord> retryCounter;
	private ContentHandler<CrawlRecord> userAgentPool;
	private ContentHandler<CrawlRecord> dataPool;
	private ContentHandler<CrawlRecord> resultMap;
	/**
	 * Built during field initialisation, before the constructor body runs, and the only handler
	 * not created in the constructor.
	 */
	private ContentHandler<CrawlRecord> statusMap = new NestedPageCrawler();
	
	private ContentHandler<CrawlRecord> sessionStore; 
	
	private ContentHandler<CrawlRecord> cacheStore;
	
	private LogService logService;
	
	/**
	 * Every handler is created anew per registry, so two registries never return the same handler
	 * object. Those that take the context all receive this one.
	 */
	public QueueRegistry(ServiceContext crawler){
		resultMap = new RegexItemProcessor();
		userAgentPool = new UserAgentPoolQueue(crawler);
		dataPool = new DataPoolQueue(crawler);
		retryCounter = new RetryCounterQueue(crawler);

		pendingTasks = new RegexExtractProcessor();
		failedTasks = new FailedTaskQueue();
		retryTasks = new RetryTaskQueue();
		completedTasks = new CompletedTaskQueue();
		runningTasks = new HtmlTagStripper();
		scheduledTasks = new LengthFilter();
		urlQueue = new UrlQueue();

		cookieStore = new CookieStoreQueue(); 
		proxyPool = new TemplateResolver(crawler);
		headerStore = new UrlHandler(crawler); 

		sessionStore = new SessionStoreQueue();
		cacheStore = new ThisPlaceholderProcessor();
		
		logService = new LogService(crawler);
	}

	public ContentHandler<CrawlRecord> getStatusMap() {
		return statusMap;
	}

	public ContentHandler<CrawlRecord> getResultMap() {
		return resultMap;
	}

	public ContentHandler<CrawlRecord> getUserAgentPool() {
		return userAgentPool;
	}

	public ContentHandler<CrawlRecord> getDataPool() {
		return dataPool;
	}
	
	public ContentHandler<CrawlRecord> getRetryCounter() {
		return retryCounter;
	}

	public ContentHandler<CrawlRecord> getPendingTasks() {
		return pendingTasks;
	}

	public ContentHandler<CrawlRecord> getFailedTasks() {
		return failedTasks;
	}

	public ContentHandler<CrawlRecord> getRetryTasks() {
		return retryTasks;
	}

	public ContentHandler<CrawlRecord> getCompletedTasks() {
		return completedTasks;
	}

	public ContentHandler<CrawlRecord> getRunningTasks() {
		return runningTasks;
	}

	public ContentHandler<CrawlRecord> getScheduledTasks() {
		return scheduledTasks;
	}

	public ContentHandler<CrawlRecord> getUrlQueue() {
		return urlQueue;
	}

	public ContentHandler<CrawlRecord> getCookieStore() {
		return cookieStore;
	}

	public ContentHandler<CrawlRecord> getProxyPool() {
		return proxyPool;
	}

	public ContentHandler<CrawlRecord> getHeaderStore() {
		return headerStore;
	}

	public ContentHandler<CrawlRecord> getSessionStore() {
		return sessionStore;
	}

	public ContentHandler<CrawlRecord> getCacheStore() {
		return cacheStore;
	}

	public LogService getLogService() {
		return logService;
	}
	
}

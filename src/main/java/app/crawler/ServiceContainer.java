package app.crawler;

/**
 * Service容器
 */
public class ServiceContainer {
	
	/**
	 * Field names need not match their types. For example, proxyPool holds a DatastoreConfig and
	 * encoder holds a ScheduleCacheService.
	 */
	private CscSourceAdapter taskQueue;

	private CookieStore cookieStore;
	
	private HttpClient httpClient;
	
	private DatastoreConfig proxyPool;
	
	private RuleStore ruleStore;
	
	private RecordCleanupTask primaryKeyTask;
	
	private ListCrawlTask listTask;

	private Scheduler scheduler;

	private DedupFilter dedupFilter;

	private SessionManager sessionManager;

	private ListCacheStore connectionPool;

	private Downloader downloader;

	private Pipeline pipeline;

	private ScheduleCacheService encoder;

	private SiteTableCacheTask siteTableTask;

	private Throttler throttler;

	private StatsRegistry statsRegistry;

	private CrawlerListAdapter crawlerListAdapter;

	private CrawlTaskSource headerBuilder;

	private StringCache stringCache;

	private TcSourceAdapter cacheStore;

	private ProxyResolver proxyResolver;

	private HtmlCleaner htmlCleaner;

	private CrawlCacheService charsetDetector;

	private HtmlCacheService requestBuilder;

	private LbssStore crawlerConfig;

	private ServiceAdapter fileWriter;

	private StatsCollector statsCollector;

	private StatusProvider statusProvider;

	/**
	 * Builds every component from the same context, starting with the status provider. Each
	 * component receives only the context, never another component of this container.
	 */
	public ServiceContainer(ServiceContext context) {
		
		statusProvider = new StatusProvider(context);
		
		taskQueue = new CscSourceAdapter(context);
		
		cookieStore = new CookieStore(context);
		
		httpClient = new HttpClient(context);
		
		proxyPool = new DatastoreConfig(context);
		
		ruleStore = new RuleStore(context);
		
		// Cleans and enqueues keys under the DLC cache prefix.
		primaryKeyTask = new RecordCleanupTask(context);
		
		// Map cache under the DMC key prefix.
		listTask = new ListCrawlTask(context);
		
		scheduler = context.getScheduler();
		
		dedupFilter = new DedupFilter(context);
		
		sessionManager = new SessionManager(context);
		
		// Declared as ListCacheStore but built as ListCache. The getter and setter expose only the
		// declared type.
		connectionPool = new ListCache(context);
		
		downloader = new Downloader(context);
		
		pipeline = new Pipeline(context);
		
		encoder = new ScheduleCacheService(context);
		
		siteTableTask = new SiteTableCacheTask(context);
		
		throttler = new Throttler(context);
		
		// The field is typed StatsRegistry, so a setter may swap in another implementation.
		statsRegistry = new StatsRegistry(context);
		
		crawlerListAdapter = new CrawlerListAdapter(context);
		
		headerBuilder = new CrawlTaskSource(context);
		
		// Obtained through getInstance rather than constructed, unlike most components here.
		stringCache = StringCache.getInstance(context);

		cacheStore = new TcSourceAdapter(context);
		
		proxyResolver = new ProxyResolver(context);
		
		htmlCleaner = new HtmlCleaner(context);
		
		charsetDetector = new CrawlCacheService(context);
		
		requestBuilder = new HtmlCacheService(context);
		
		// Obtained through getInstance, like the string cache.
		crawlerConfig  = LbssStore.getInstance(context);
		
		fileWriter = new ServiceAdapter(context);
		
		statsCollector = new StatsCollector(context);
		
	}
	
	/**
	 * Getters return the instance built in the constructor unless a setter has replaced it.
	 */
	public StatusProvider getStatusProvider() {
		return statusProvider;
	}

	/**
	 * Setters replace only the stored reference. Nothing here rebuilds or notifies other
	 * components.
	 */
	public void setStatusProvider(StatusProvider statusProvider) {
		this.statusProvider = statusProvider;
	}

	public CscSourceAdapter getTaskQueue() {
		return taskQueue;
	}

	public void setTaskQueue(CscSourceAdapter taskQueue) {
		this.taskQueue = taskQueue;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public DatastoreConfig getProxyPool() {
		return proxyPool;
	}

	public void setProxyPool(DatastoreConfig proxyPool) {
		this.proxyPool = proxyPool;
	}

	public RuleStore getRuleStore() {
		return ruleStore;
	}

	public void setRuleStore(RuleStore ruleStore) {
		this.ruleStore = ruleStore;
	}

	public RecordCleanupTask getPrimaryKeyTask() {
		return primaryKeyTask;
	}

	public void setPrimaryKeyTask(RecordCleanupTask primaryKeyTask) {
		this.primaryKeyTask = primaryKeyTask;
	}

	public ListCrawlTask getListTask() {
		return listTask;
	}

	public void setListTask(ListCrawlTask listTask) {
		this.listTask = listTask;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public DedupFilter getDedupFilter() {
		return dedupFilter;
	}

	public void setDedupFilter(DedupFilter dedupFilter) {
		this.dedupFilter = dedupFilter;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public ListCacheStore getConnectionPool() {
		return connectionPool;
	}

	public void setConnectionPool(ListCacheStore connectionPool) {
		this.connectionPool = connectionPool;
	}

	public Downloader getDownloader() {
		return downloader;
	}

	public void setDownloader(Downloader downloader) {
		this.downloader = downloader;
	}

	public Pipeline getPipeline() {
		return pipeline;
	}

	public void setPipeline(Pipeline pipeline) {
		this.pipeline = pipeline;
	}

	public ScheduleCacheService getEncoder() {
		return encoder;
	}

	public void setEncoder(ScheduleCacheService encoder) {
		this.encoder = encoder;
	}

	public SiteTableCacheTask getSiteTableTask() {
		return siteTableTask;
	}

	public void setSiteTableTask(SiteTableCacheTask siteTableTask) {
		this.siteTableTask = siteTableTask;
	}

	public Throttler getThrottler() {
		return throttler;
	}

	public void setThrottler(Throttler throttler) {
		this.throttler = throttler;
	}

	public StatsRegistry getStatsRegistry() {
		return statsRegistry;
	}

	public void setStatsRegistry(StatsRegistry statsRegistry) {
		this.statsRegistry = statsRegistry;
	}

	public CrawlerListAdapter getCrawlerListAdapter() {
		return crawlerListAdapter;
	}

	public void setCrawlerListAdapter(CrawlerListAdapter crawlerListAdapter) {
		this.crawlerListAdapter = crawlerListAdapter;
	}

	public CrawlTaskSource getHeaderBuilder() {
		return headerBuilder;
	}

	public void setHeaderBuilder(CrawlTaskSource headerBuilder) {
		this.headerBuilder = headerBuilder;
	}

	public StringCache getStringCache() {
		return stringCache;
	}

	public void setStringCache(StringCache stringCache) {
		this.stringCache = stringCache;
	}

	public TcSourceAdapter getCacheStore() {
		return cacheStore;
	}

	public void setCacheStore(TcSourceAdapter cacheStore) {
		this.cacheStore = cacheStore;
	}

	public ProxyResolver getProxyResolver() {
		return proxyResolver;
	}

	public void setProxyResolver(ProxyResolver proxyResolver) {
		this.proxyResolver = proxyResolver;
	}

	public HtmlCleaner getHtmlCleaner() {
		return htmlCleaner;
	}

	public void setHtmlCleaner(HtmlCleaner htmlCleaner) {
		this.htmlCleaner = htmlCleaner;
	}

	public CrawlCacheService getCharsetDetector() {
		return charsetDetector;
	}

	public void setCharsetDetector(CrawlCacheService charsetDetector) {
		this.charsetDetector = charsetDetector;
	}

	public HtmlCacheService getRequestBuilder() {
		return requestBuilder;
	}

	public void setRequestBuilder(HtmlCacheService requestBuilder) {
		this.requestBuilder = requestBuilder;
	}

	public LbssStore getCrawlerConfig() {
		return crawlerConfig;
	}

	public void setCrawlerConfig(LbssStore crawlerConfig) {
		this.crawlerConfig = crawlerConfig;
	}

	public ServiceAdapter getFileWriter() {
		return fileWriter;
	}

	public void setFileWriter(ServiceAdapter fileWriter) {
		this.fileWriter = fileWriter;
	}

	public StatsCollector getStatsCollector() {
		return statsCollector;
	}

	public void setStatsCollector(StatsCollector statsCollector) {
		this.statsCollector = statsCollector;
	}
	
}

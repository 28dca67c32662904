/*
 * Builds and holds one instance of each crawler service, all created from the same ServiceContext
 * in the constructor, and exposes each through a getter and a setter. Most services are built with
 * new. The scheduler is taken from the context, and StringCache and LbssStore come from
 * getInstance factories given the context. No service receives another service from this
 * container, so construction order passes nothing between them, and a setter only swaps the
 * reference held here.
 */
package app.crawler;

/**
 * Service容器
 */
public class ServiceContainer {
	
	private CscSourceAdapter cscSourceAdapter;

	private CookieStore cookieStore;
	
	private HttpClient httpClient;
	
	private DatastoreConfig datastoreConfig;
	
	private RuleStore ruleStore;
	
	private RecordCleanupTask recordCleanupTask;
	
	private ListCrawlTask listTask;

	private Scheduler scheduler;

	private DedupFilter dedupFilter;

	private SessionManager sessionManager;

	/**
	 * Declared as ListCacheStore but filled with a ListCache in the constructor, so any later
	 * replacement only needs to be a ListCacheStore.
	 */
	private ListCacheStore listCache;

	private Downloader downloader;

	private Pipeline pipeline;

	private ScheduleCacheService scheduleCache;

	private SiteTableCacheTask siteTableTask;

	private Throttler throttler;

	private StatsRegistry statsRegistry;

	private CrawlerListAdapter crawlerListAdapter;

	private CrawlTaskSource crawlTaskSource;

	private StringCache stringCache;

	private TcSourceAdapter tcSourceAdapter;

	private ProxyResolver proxyResolver;

	private HtmlCleaner htmlCleaner;

	private CrawlCacheService crawlCacheService;

	private HtmlCacheService htmlCacheService;

	private LbssStore lbssStore;

	private ServiceAdapter serviceAdapter;

	private StatsCollector statsCollector;

	private StatusProvider statusProvider;

	/**
	 * The context must be ready when this runs, because every service constructor receives it.
	 * context.getScheduler() is read once here, so a scheduler set on the context later is not
	 * seen by this container.
	 */
	public ServiceContainer(ServiceContext context) {
		
		statusProvider = new StatusProvider(context);
		
		cscSourceAdapter = new CscSourceAdapter(context);
		
		cookieStore = new CookieStore(context);
		
		httpClient = new HttpClient(context);
		
		datastoreConfig = new DatastoreConfig(context);
		
		ruleStore = new RuleStore(context);
		
		// The cleanup and list tasks get the context, not this container, and read the site DAO
		// and caches from it. Replacing a service here through a setter does not change what those
		// tasks use.
		recordCleanupTask = new RecordCleanupTask(context);
		
		listTask = new ListCrawlTask(context);
		
		// The scheduler is the context's own, so this container and any other holder of the
		// context share it.
		scheduler = context.getScheduler();
		
		dedupFilter = new DedupFilter(context);
		
		sessionManager = new SessionManager(context);
		
		listCache = new ListCache(context);
		
		downloader = new Downloader(context);
		
		pipeline = new Pipeline(context);
		
		scheduleCache = new ScheduleCacheService(context);
		
		siteTableTask = new SiteTableCacheTask(context);
		
		throttler = new Throttler(context);
		
		statsRegistry = new StatsRegistry(context);
		
		crawlerListAdapter = new CrawlerListAdapter(context);
		
		crawlTaskSource = new CrawlTaskSource(context);
		
		// Obtained through getInstance with the context rather than built here; whether the result
		// is shared across containers depends on StringCache.
		stringCache = StringCache.getInstance(context);

		tcSourceAdapter = new TcSourceAdapter(context);
		
		proxyResolver = new ProxyResolver(context);
		
		htmlCleaner = new HtmlCleaner(context);
		
		crawlCacheService = new CrawlCacheService(context);
		
		htmlCacheService = new HtmlCacheService(context);
		
		// Like the string cache, this comes from a getInstance factory rather than a constructor
		// call.
		lbssStore  = LbssStore.getInstance(context);
		
		serviceAdapter = new ServiceAdapter(context);
		
		statsCollector = new StatsCollector(context);
		
	}
	
	/**
	 * Each getter returns the field as set by the constructor or by the latest setter, with no
	 * lazy creation.
	 */
	public StatusProvider getStatusProvider() {
		return statusProvider;
	}

	/**
	 * Replacing the provider affects only callers that read it from this container afterwards;
	 * references already handed out keep the old one.
	 */
	public void setStatusProvider(StatusProvider statusProvider) {
		this.statusProvider = statusProvider;
	}

	public CscSourceAdapter getCscSourceAdapter() {
		return cscSourceAdapter;
	}

	public void setCscSourceAdapter(CscSourceAdapter cscSourceAdapter) {
		this.cscSourceAdapter = cscSourceAdapter;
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

	public DatastoreConfig getDatastoreConfig() {
		return datastoreConfig;
	}

	public void setDatastoreConfig(DatastoreConfig datastoreConfig) {
		this.datastoreConfig = datastoreConfig;
	}

	public RuleStore getRuleStore() {
		return ruleStore;
	}

	public void setRuleStore(RuleStore ruleStore) {
		this.ruleStore = ruleStore;
	}

	public RecordCleanupTask getRecordCleanupTask() {
		return recordCleanupTask;
	}

	public void setRecordCleanupTask(RecordCleanupTask recordCleanupTask) {
		this.recordCleanupTask = recordCleanupTask;
	}

	public ListCrawlTask getListTask() {
		return listTask;
	}

	public void setListTask(ListCrawlTask listTask) {
		this.listTask = listTask;
	}

	/**
	 * Returns the context's scheduler unless setScheduler has replaced it; a replacement is not
	 * pushed back into the context.
	 */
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

	public ListCacheStore getListCache() {
		return listCache;
	}

	public void setListCache(ListCacheStore listCache) {
		this.listCache = listCache;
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

	public ScheduleCacheService getScheduleCache() {
		return scheduleCache;
	}

	public void setScheduleCache(ScheduleCacheService scheduleCache) {
		this.scheduleCache = scheduleCache;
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

	public CrawlTaskSource getCrawlTaskSource() {
		return crawlTaskSource;
	}

	public void setCrawlTaskSource(CrawlTaskSource crawlTaskSource) {
		this.crawlTaskSource = crawlTaskSource;
	}

	public StringCache getStringCache() {
		return stringCache;
	}

	public void setStringCache(StringCache stringCache) {
		this.stringCache = stringCache;
	}

	public TcSourceAdapter getTcSourceAdapter() {
		return tcSourceAdapter;
	}

	public void setTcSourceAdapter(TcSourceAdapter tcSourceAdapter) {
		this.tcSourceAdapter = tcSourceAdapter;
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

	public CrawlCacheService getCrawlCacheService() {
		return crawlCacheService;
	}

	public void setCrawlCacheService(CrawlCacheService crawlCacheService) {
		this.crawlCacheService = crawlCacheService;
	}

	public HtmlCacheService getHtmlCacheService() {
		return htmlCacheService;
	}

	public void setHtmlCacheService(HtmlCacheService htmlCacheService) {
		this.htmlCacheService = htmlCacheService;
	}

	public LbssStore getLbssStore() {
		return lbssStore;
	}

	public void setLbssStore(LbssStore lbssStore) {
		this.lbssStore = lbssStore;
	}

	public ServiceAdapter getServiceAdapter() {
		return serviceAdapter;
	}

	public void setServiceAdapter(ServiceAdapter serviceAdapter) {
		this.serviceAdapter = serviceAdapter;
	}

	public StatsCollector getStatsCollector() {
		return statsCollector;
	}

	/**
	 * Setters do no validation: a null passed in is stored and then returned as is by the matching
	 * getter.
	 */
	public void setStatsCollector(StatsCollector statsCollector) {
		this.statsCollector = statsCollector;
	}
	
}

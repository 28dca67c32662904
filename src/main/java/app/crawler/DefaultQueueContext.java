/*
 * Holds the crawler's shared services and settings behind the ServiceContext interface. Most
 * collaborators are built as field initializers and handed this context. The server config, cache,
 * cache store, service container, scheduler and task queue are set only by initialize, so calls
 * that need them must wait until it has run. A few members are built on first use under this
 * object's lock. The fetch settings are read from AppConfig on each call, with fixed defaults, so
 * a changed setting applies to the next call.
 */
package app.crawler;

import java.net.Proxy;

/**
 * The one ServiceContext of the program.
 */
public class DefaultQueueContext implements ServiceContext {

    /**
     * Starts as a direct connection. setProxy affects only the fetch configs that getFetchConfig
     * builds afterwards, since each config takes the proxy when it is made.
     */
    private Proxy proxy = Proxy.NO_PROXY;
    private String serviceUrl;
    /**
     * Null until initialize sets it; the URL and URL exception DAOs save and query their rows
     * through it.
     */
    private ServerConfig serverConfig;
    private Cache cacheMap;
    private TaskQueue taskQueue;
    private QueueXmlLoader queueLoader;
    private final TaskStore taskStore = new TaskStore();
    private final ReportService reportService = new ReportService();
    private final Monitor monitor = new Monitor();
    /**
     * Field initializers run in declaration order, so any collaborator built here with this sees
     * the fields declared below it as still null while its constructor runs.
     */
    private final ServletInitializer servletInitializer = new ServletInitializer(this);
    private final AccessControl accessControl = new AccessControl(this);
    private final Account account = new Account();
    private final SiteDao siteDao = new SiteDao(this);
    private CacheStore cacheStore;
    private ServiceContainer container;
    private final DeployService dataDeployer = new DeployServiceImpl(this);
    private final MessageSender messageSender = new MessageSender(this);
    private final TaskProgress taskProgress = new TaskProgress(this);
    private final RuleDao ruleDao = new RuleDao(this);
    private final TemplateCache templateCache = new TemplateCache(this);
    private final CrawlDataDao crawlDataDao = new CrawlDataDao(this);
    private final CrawlDataCache exportDataCache = new ExportDataCache(this);
    private final StatisticService statisticService = new StatisticService(this);
    private final StatStore statStore = new StatStore(this);
    private final StatisticsStore statisticsStore = new StatisticsRecorder(this);
    private final CrawlLogDao crawlLogDao = new CrawlLogDao(this);
    private final LogStore logStore = new LogStore(this);
    private final FileStatusStore fileStatusStore = new FileDownloadStatusService(this);
    private final LogServiceLocator logService = new LogServiceLocator();
    private final ResourceStore resourceStore = new PluginCacheStore(this);
    private final PluginApi pluginApi = new PluginService3(this);
    private final PluginConfigDao pluginConfigDao = new PluginConfigDao(this);
    private final PluginService4 pluginDao = new PluginService2(this);
    private final RequestFetcher fetcher = new RequestFetcher(this);
    private final PageLoader pageLoader = new PageLoader();
    private final HttpRequestTableDao httpRequestDao = new HttpRequestTableService(this);
    private final SiteRuleRepository siteRuleRepo = new HttpRequestService(this);
    private final FileStore fileStore = new FileStore();
    private final EmailNoticeApi emailNoticeApi = new EmailNoticeService2(this);
    private final EmailNoticeDao emailNoticeDao = new EmailNoticeDao(this);
    private final LanguageService languageService = new LanguageService(this);
    private final SettingsEvents settingsEvents = new SettingsEvents();
    private final SystemSettingsApi settingsService = new SystemSettingsService(this);
    private final UrlCheckDao urlCheckService = new UrlCheckDao(this);
    private final RulesVersionDao versionDao = new RulesVersionDao(this);
    private final TaskRepository taskRepository = new TaskRepository(this);
    private final CategoryDao categoryDao = new CategoryDao(this);
    private final CrawlUrlDao crawlUrlDao = new CrawlUrlDao(this);
    private final DeployTableDao deployTableDao = new DeployTableDao(this);
    private final RulesTableDao rulesDao = new RulesTableDao(this);
    private final SettingsStore settingsStore = new SettingsStore();

    @Override
    public void initialize(ServerConfig config, Cache cache) {
        this.serverConfig = config;
        this.cacheMap = cache;
        this.cacheStore = new CacheStore(cache);
        this.container = new ServiceContainer(this);
        this.container.setScheduler(SiteConfigCache.newInstance(this));
        this.taskQueue = new TaskQueue2(this, "CRAWLER");
    }

    @Override
    public Proxy getProxy() {
        return proxy;
    }

    @Override
    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public String getServiceUrl() {
        return serviceUrl;
    }

    @Override
    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    @Override
    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    @Override
    public TaskStore getTaskStore() {
        return taskStore;
    }

    @Override
    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    @Override
    public void setTaskQueue(TaskQueue queue) {
        this.taskQueue = queue;
    }

    @Override
    public void setQueueLoader(QueueXmlLoader loader) {
        this.queueLoader = loader;
    }

    @Override
    public TaskIndex getTaskIndex() {
        return TaskIndex.getInstance();
    }

    @Override
    public Cache getCacheMap() {
        return cacheMap;
    }

    /** The current SiteConfigCache (a change of the schedules builds a new one); null before initialize. */
    @Override
    public Scheduler getScheduler() {
        return container == null ? null : SiteConfigCache.getInstance(this);
    }

    @Override
    public ReportService getReportService() {
        return reportService;
    }

    @Override
    public Monitor getMonitor() {
        return monitor;
    }

    @Override
    public ServletInitializer getServletInitializer() {
        return servletInitializer;
    }

    @Override
    public StatsCollector getStatistics() {
        // Reads through the container, so calling it before initialize throws a
        // NullPointerException.
        return container.getStatsCollector();
    }

    @Override
    public AccessControl getAccessControl() {
        return accessControl;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public CacheContext getCacheContext() {
        // Returns the same cache object as getCacheMap, seen through its CacheContext type.
        return cacheMap;
    }

    @Override
    public CacheStore getCacheStore() {
        return cacheStore;
    }

    @Override
    public AppConfig getDataSource() {
        // Returns the AppConfig singleton, the same source that the setting getters in this class
        // read.
        return AppConfig.getInstance();
    }

    /** Setting "cache.retry.stop": true gives up a cache write at the first conflict. */
    @Override
    public boolean isRetryStopped() {
        // Only the exact lowercase text "true" turns this on. An unset setting, or "TRUE", returns
        // false.
        return "true".equals(AppConfig.getInstance().getString("cache.retry.stop"));
    }

    @Override
    public SiteDao getSiteDao() {
        return siteDao;
    }

    /** Setting "cache.enabled": anything but false keeps the table caches. */
    @Override
    public boolean isCacheEnabled() {
        // Only the exact lowercase text "false" turns caching off, so an unset setting keeps it
        // on.
        return !"false".equals(AppConfig.getInstance().getString("cache.enabled"));
    }

    @Override
    public ServiceContainer getCacheManager() {
        return container;
    }

    @Override
    public SettingsStore getSettingsStore() {
        return settingsStore;
    }

    @Override
    public RulesTableDao getRulesDao() {
        return rulesDao;
    }

    @Override
    public DeployTableDao getDeployTableDao() {
        return deployTableDao;
    }

    @Override
    public CrawlUrlDao getCrawlUrlDao() {
        return crawlUrlDao;
    }

    @Override
    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    @Override
    public TaskRepository getTaskRepository() {
        return taskRepository;
    }

    @Override
    public RulesVersionDao getVersionDao() {
        return versionDao;
    }

    @Override
    public UrlCheckDao getUrlCheckService() {
        return urlCheckService;
    }

    @Override
    public SystemSettingsApi getSettingsService() {
        return settingsService;
    }

    @Override
    public SettingsEvents getSettingsEvents() {
        return settingsEvents;
    }

    @Override
    public LanguageService getLanguageService() {
        return languageService;
    }

    @Override
    public EmailNoticeDao getEmailNoticeDao() {
        return emailNoticeDao;
    }

    @Override
    public EmailNoticeApi getEmailNoticeApi() {
        return emailNoticeApi;
    }

    @Override
    public FileStore getFileStore() {
        return fileStore;
    }

    @Override
    public SiteRuleRepository getSiteRuleRepo() {
        return siteRuleRepo;
    }

    @Override
    public HttpRequestTableDao getHttpRequestDao() {
        return httpRequestDao;
    }

    @Override
    public PageLoader getPageLoader() {
        return pageLoader;
    }

    @Override
    public RequestFetcher getFetcher() {
        return fetcher;
    }

    @Override
    public int getRetryCount() {
        // Read on every call, so a changed setting reaches the next fetch config; unset gives 3.
        Integer count = AppConfig.getInstance().getInteger("http.retry.count");
        return count == null ? 3 : count;
    }

    @Override
    public int getReadTimeout() {
        // Also read on every call; unset gives 40.
        Integer seconds = AppConfig.getInstance().getInteger("http.read.timeout");
        return seconds == null ? 40 : seconds;
    }

    @Override
    public PluginService4 getPluginDao() {
        return pluginDao;
    }

    @Override
    public PluginConfigDao getPluginConfigDao() {
        return pluginConfigDao;
    }

    @Override
    public PluginApi getPluginApi() {
        return pluginApi;
    }

    @Override
    public ResourceStore getResourceStore() {
        return resourceStore;
    }

    @Override
    public LogServiceLocator getLogService() {
        return logService;
    }

    @Override
    public FileStatusStore getFileStatusStore() {
        return fileStatusStore;
    }

    private final CrawlRunner crawlRunner = new CrawlRunner(this);
    private final RulesTestService rulesTestService = new RulesTestService(this);
    private final RuleService ruleService = new RuleService(this);

    @Override
    public CrawlRunner getCrawlRunner() {
        return crawlRunner;
    }

    @Override
    public RulesTestService getRulesTestService() {
        return rulesTestService;
    }

    @Override
    public RuleService getRuleService() {
        return ruleService;
    }

    private final QueueRegistry queueRegistry = new QueueRegistry(this);
    /**
     * There are two separate counters. The crawl service increments the same kind name in both,
     * keyed by log sequence in counter and by site id in counterStore, so their totals never mix.
     */
    private final StatisticsCounter counter = new StatisticsCounter();
    private final StatisticsCounter counterStore = new StatisticsCounter();
    private final PluginFetcher pluginFetcher = new PluginFetcher(this);
    private final FetchCache fetchCache = new FetchCache(this);
    private final FileItemProcessor fileProcessor = new FileItemProcessor(this);
    private final CallbackClient callbackClient = new CallbackClient(this);
    private final CrawlLogSink logger = new CrawlLogService(this);

    @Override
    public QueueRegistry getQueueRegistry() {
        return queueRegistry;
    }

    @Override
    public StatisticsCounter getCounter() {
        return counter;
    }

    @Override
    public StatisticsCounter getCounterStore() {
        return counterStore;
    }

    @Override
    public PluginFetcher getPluginFetcher() {
        return pluginFetcher;
    }

    @Override
    public ValueHolder<com.evsaro.plugin.UrlFetchPlugin> createPluginHolder() {
        return new PluginHolder(this);
    }

    @Override
    public FetchCache getFetchCache() {
        return fetchCache;
    }

    @Override
    public HttpRequestConfig getFetchConfig() {
        // Each call returns a new config, so a caller such as the crawl service can set the URL,
        // headers and body without touching any other fetch. The config carries the proxy, read
        // timeout and retry count as they are at this moment.
        HttpRequestConfig config = new HttpRequestConfig();
        config.setProxy(getProxy());
        config.setReadTimeout(getReadTimeout());
        config.setRetryCount(getRetryCount());
        return config;
    }

    @Override
    public String getDefaultCharset() {
        String charset = AppConfig.getInstance().getString("http.default.charset");
        // With no "http.default.charset" setting, the charset is UTF-8.
        return charset == null ? "UTF-8" : charset;
    }

    @Override
    public FileItemProcessor getFileProcessor() {
        return fileProcessor;
    }

    @Override
    public CallbackClient getCallbackClient() {
        return callbackClient;
    }

    @Override
    public CrawlLogSink getLogger() {
        return logger;
    }

    /** Nothing in the program asks the running crawls to stop. */
    @Override
    public boolean isCancelled() {
        return false;
    }

    private final ScheduleService scheduleService = new ScheduleService(this);
    /**
     * Built on first use by its synchronized getter.
     */
    private ConfigBundle configBundle;

    @Override
    public ScheduleService getScheduleService() {
        return scheduleService;
    }

    @Override
    public synchronized ConfigBundle getConfigBundle() {
        if (configBundle == null) {
            configBundle = new ConfigBundle(this);
        }
        return configBundle;
    }

    private final CrawlBotCommands crawlBotCommands = new CrawlBotService(this);
    private CrawlBotCache crawlBotCache;

    @Override
    public CrawlBotCommands getCrawlBotCommands() {
        return crawlBotCommands;
    }

    @Override
    public synchronized CrawlBotCache getCrawlBotCache() {
        if (crawlBotCache == null) {
            crawlBotCache = new CrawlBotCache(this);
        }
        return crawlBotCache;
    }

    /** The one CacheManager, picking the least used pool entry (LeastUsedSelector). */
    @Override
    public CacheManager getBotSelector() {
        CacheManager manager = CacheManager.getInstance(this);
        // Locking the shared manager makes the check-then-set of the snapshot atomic, so the
        // selector is set once and later calls keep it. The selector reads the container's store,
        // so the first call must come after initialize.
        synchronized (manager) {
            if (manager.getSnapshot() == null) {
                manager.setSnapshot(new LeastUsedSelector(getCacheManager().getLbssStore()));
            }
        }
        return manager;
    }

    @Override
    public LogStore getLogStore() {
        return logStore;
    }

    @Override
    public CrawlLogDao getCrawlLogDao() {
        return crawlLogDao;
    }

    @Override
    public StatisticsStore getStatisticsStore() {
        return statisticsStore;
    }

    @Override
    public StatStore getStatStore() {
        return statStore;
    }

    @Override
    public StatisticService getStatisticService() {
        return statisticService;
    }

    @Override
    public CrawlDataCache getExportDataCache() {
        return exportDataCache;
    }

    @Override
    public CrawlDataDao getCrawlDataDao() {
        return crawlDataDao;
    }

    @Override
    public TemplateCache getTemplateCache() {
        return templateCache;
    }

    @Override
    public RuleDao getRuleDao() {
        return ruleDao;
    }

    @Override
    public TaskProgress getTaskProgress() {
        return taskProgress;
    }

    @Override
    public MessageSender getMessageSender() {
        return messageSender;
    }

    @Override
    public DeployService getDataDeployer() {
        return dataDeployer;
    }

    private final CounterCache counterCache = new CounterCache(this);
    private final StatisticDao statisticDao = new StatisticDao(this);
    /**
     * Stays null until getBloomFilter first runs.
     */
    private BloomFilterApi bloomFilter;

    @Override
    public CounterCache getCounterCache() {
        return counterCache;
    }

    @Override
    public StatisticDao getStatisticDao() {
        return statisticDao;
    }

    /** Made at first use: each filter takes 32 MB. */
    @Override
    public synchronized BloomFilterApi getBloomFilter() {
        if (bloomFilter == null) {
            // Once built, the same store is kept. CrawlUrlDao.keep adds URLs to it, and the crawl
            // service saves it when a logged run finishes.
            bloomFilter = new BloomFilterStore(this);
        }
        return bloomFilter;
    }

    private final SliceCrawler sliceCrawler = new SliceCrawler(this);

    @Override
    public SliceCrawler getSliceCrawler() {
        return sliceCrawler;
    }

    private final PageTestService pageTestService = new PageTestService(this);

    @Override
    public PageTestService getPageTestService() {
        return pageTestService;
    }

    /**
     * What hasSpiders returns on this repository decides what getTestRunnerFactory returns.
     */
    private final SpiderRepository spiderRepository = new SpiderRepository(this);

    @Override
    public SpiderRepository getSpiderRepository() {
        return spiderRepository;
    }

    private final SpiderManager spiderManager = new SpiderManager(this);
    /**
     * Built on first use, and only when the repository has no spiders.
     */
    private StorageProvider storageProvider;

    @Override
    public synchronized CacheStore2 getTestRunnerFactory() {
        if (spiderRepository.hasSpiders()) {
            return spiderManager;
        }
        if (storageProvider == null) {
            storageProvider = new StorageProvider(this);
        }
        return storageProvider;
    }

    private final engine.PageFetcher pageFetcher = new engine.PageFetcher(this);

    @Override
    public engine.PageFetcher getPageFetcher() {
        return pageFetcher;
    }

    /**
     * Queued crawl tasks hold no service of their own; each one reaches this instance through
     * getCrawlService of the context it runs with.
     */
    private final CrawlService crawlService = new CrawlService(this);
    private final CrawlUrlExceptionDao crawlUrlExceptionDao = new CrawlUrlExceptionDao(this);

    @Override
    public CrawlService getCrawlService() {
        return crawlService;
    }

    @Override
    public CrawlUrlExceptionDao getCrawlUrlExceptionDao() {
        return crawlUrlExceptionDao;
    }

    private final DeployQueue deployQueue = new DeployQueue(this);

    @Override
    public DeployQueue getDeployQueue() {
        return deployQueue;
    }

    private final PluginManager pluginManager = new PluginManager(this);
    /**
     * Both pools take their size from fileSaveWorkers while this context is being built. Each is
     * given a supplier that makes a task bound to this context. With the default, each pool is
     * given 10.
     */
    private final WorkerPool downloadWorkerPool = new WorkerPool(() -> new FileDownloadTask(this), fileSaveWorkers());
    private final WorkerPool retryWorkerPool = new WorkerPool(() -> new FileRetryTask(this), fileSaveWorkers());
    private final FileSaveDispatcher fileSaveDispatcher = new FileSaveDispatcher(this);

    /** How many files are saved at once: setting "file.save.workers" (default 10). */
    private static int fileSaveWorkers() {
        // Static because the pool field initializers call it during construction. This class reads
        // the setting only at that point.
        Integer workers = AppConfig.getInstance().getInteger("file.save.workers");
        return workers == null ? 10 : workers;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public WorkerPool getDownloadWorkerPool() {
        return downloadWorkerPool;
    }

    @Override
    public WorkerPool getRetryWorkerPool() {
        return retryWorkerPool;
    }

    @Override
    public FileSaveDispatcher getFileSaveDispatcher() {
        return fileSaveDispatcher;
    }

    private final RemoteCache remoteCache = new RemoteCache(this);

    @Override
    public RemoteCache getRemoteCache() {
        return remoteCache;
    }

    @Override
    public CacheApi getCacheApi() {
        // Returns a new CacheApi on each call rather than a kept field.
        return new CacheApi(this);
    }
}

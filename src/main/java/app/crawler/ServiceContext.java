package app.crawler;

import java.net.Proxy;

/**
 * The services of the running program, built once at start (see AppStartupListener) and handed
 * to every part.
 */
public interface ServiceContext extends CacheConfig {

    /** Takes the JDO helper and the shared cache, and sets up the default (JDO table) queue. */
    void initialize(ServerConfig config, Cache cache);

    Proxy getProxy();

    void setProxy(Proxy proxy);

    String getServiceUrl();

    void setServiceUrl(String serviceUrl);

    TaskQueue getTaskQueue();

    void setTaskQueue(TaskQueue queue);

    void setQueueLoader(QueueXmlLoader loader);

    TaskIndex getTaskIndex();

    Cache getCacheMap();

    Scheduler getScheduler();

    ReportService getReportService();

    Monitor getMonitor();

    ServletInitializer getServletInitializer();

    StatsCollector getStatistics();

    AccessControl getAccessControl();

    Account getAccount();

    SiteDao getSiteDao();

    /** The service container: the caches and components built from this context. */
    ServiceContainer getCacheManager();

    /** Whether the table caches (such as the site cache) are kept. */
    boolean isCacheEnabled();

    SettingsStore getSettingsStore();

    RulesTableDao getRulesDao();

    DeployTableDao getDeployTableDao();

    CrawlUrlDao getCrawlUrlDao();

    CategoryDao getCategoryDao();

    TaskRepository getTaskRepository();

    RulesVersionDao getVersionDao();

    UrlCheckDao getUrlCheckService();

    SystemSettingsApi getSettingsService();

    SettingsEvents getSettingsEvents();

    LanguageService getLanguageService();

    EmailNoticeDao getEmailNoticeDao();

    EmailNoticeApi getEmailNoticeApi();

    FileStore getFileStore();

    SiteRuleRepository getSiteRuleRepo();

    HttpRequestTableDao getHttpRequestDao();

    PageLoader getPageLoader();

    RequestFetcher getFetcher();

    /** How often a failed fetch is tried again: setting "http.retry.count". */
    int getRetryCount();

    /** The read timeout of fetches in seconds: setting "http.read.timeout". */
    int getReadTimeout();

    PluginService4 getPluginDao();

    PluginConfigDao getPluginConfigDao();

    PluginApi getPluginApi();

    ResourceStore getResourceStore();

    LogServiceLocator getLogService();

    FileStatusStore getFileStatusStore();

    /** Builds the CrawlResult of a site from its rules. */
    CrawlRunner getCrawlRunner();

    /** Tries a site's rules on a page. */
    RulesTestService getRulesTestService();

    /** The crawler's side of the rules. */
    RuleService getRuleService();

    /** The value handlers, by the numbers the rules name (see TemplateTagProcessor). */
    QueueRegistry getQueueRegistry();

    /** The crawler's event counts. */
    StatisticsCounter getCounter();

    /** The counts kept by site (its failed fetches), apart from the run counts, whose log ids may equal site ids. */
    StatisticsCounter getCounterStore();

    /** Fetches pages through the configured URL-fetch plugin. */
    PluginFetcher getPluginFetcher();

    /** Makes a holder for one URL-fetch plugin. */
    ValueHolder<com.evsaro.plugin.UrlFetchPlugin> createPluginHolder();

    /** The plugin configs kept in the cache, and the stored ones. */
    FetchCache getFetchCache();

    /** The request settings (proxy, timeouts) that charset lookups use. */
    HttpRequestConfig getFetchConfig();

    /** The charset of a page that names none: setting "http.default.charset" (default UTF-8). */
    String getDefaultCharset();

    /** Downloads the files that file records link to. */
    FileItemProcessor getFileProcessor();

    /** Posts crawl results back to whoever asked for them. */
    CallbackClient getCallbackClient();

    /** Writes the crawl log. */
    CrawlLogSink getLogger();

    /** Whether the running crawls are asked to stop following next pages. */
    boolean isCancelled();

    /** The scheduled tasks: their table and their cached list. */
    ScheduleService getScheduleService();

    /** The scheduled handlers. */
    ConfigBundle getConfigBundle();

    /** The crawl bots and their pool (CrawlBotService). */
    CrawlBotCommands getCrawlBotCommands();

    /** The cached crawl bot pool and availability flag. */
    CrawlBotCache getCrawlBotCache();

    /** Picks the least used crawl bot of the pool. */
    CacheManager getBotSelector();

    LogStore getLogStore();

    CrawlLogDao getCrawlLogDao();

    StatisticsStore getStatisticsStore();

    StatStore getStatStore();

    StatisticService getStatisticService();

    CrawlDataCache getExportDataCache();

    CrawlDataDao getCrawlDataDao();

    TemplateCache getTemplateCache();

    RuleDao getRuleDao();

    TaskProgress getTaskProgress();

    MessageSender getMessageSender();

    DeployService getDataDeployer();

    /** Counts kept in the shared cache. */
    CounterCache getCounterCache();

    /** The stored statistics. */
    StatisticDao getStatisticDao();

    /** The Bloom filters of seen URLs, by file key. */
    BloomFilterApi getBloomFilter();

    /** Gives the crawl results of slices. */
    SliceCrawler getSliceCrawler();

    /** Fetches a page as a site's crawl would (the view code and XPath proxy servlets). */
    PageTestService getPageTestService();

    /** The spider apps (SpiderAppService) kept in the datastore. */
    SpiderRepository getSpiderRepository();

    /**
     * Hands out the runners of rule tests: the spider apps' (SpiderManager) while any spider app is
     * kept, else this program's own for every name (StorageProvider).
     */
    CacheStore2 getTestRunnerFactory();

    /** Runs requests of HTTP request settings for the test harnesses and gives their cookies. */
    engine.PageFetcher getPageFetcher();

    /** The crawl pipeline: queues crawl requests, and runs them when a queue worker takes them. */
    CrawlService getCrawlService();

    /** The URLs whose fetch failed. */
    CrawlUrlExceptionDao getCrawlUrlExceptionDao();

    /** Queues the deploys of sites' crawl data. */
    DeployQueue getDeployQueue();

    /** The installed plugins and their shared class loader. */
    PluginManager getPluginManager();

    /** The workers that file-save plugin runs report their downloads through. */
    WorkerPool getDownloadWorkerPool();

    /** The workers that retried downloads report through. */
    WorkerPool getRetryWorkerPool();

    /** Runs the file-save plugins on the files that pages link to. */
    FileSaveDispatcher getFileSaveDispatcher();

    /** The values the spider apps keep on their remote nodes. */
    RemoteCache getRemoteCache();

    /** The JSON-RPC object of the remote cache (CacheApi). */
    CacheApi getCacheApi();
}

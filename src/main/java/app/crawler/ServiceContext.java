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

    QueueXmlLoader getQueueLoader();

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
}

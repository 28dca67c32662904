package app.crawler;

/**
 * Holds the program's context and JDO helper factory once the start has built them.
 */
public final class ServiceRegistry {

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private volatile ServiceContext context;
    private volatile ServerFactory factory;

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void registerFactory(ServerFactory factory) {
        this.factory = factory;
    }

    public void registerContext(ServiceContext context) {
        this.context = context;
    }

    public ServiceContext getServiceContext() {
        return context;
    }

    /** The JSON-RPC object for the spider apps. */
    public SpiderAppService getWebCrawlerAppService() {
        return new SpiderAppService(this.context);
    }

    /** The JSON-RPC object for the extraction rules. */
    public RulesService getCrawlRulesService() {
        return new RulesServiceImpl(this.context);
    }

    /** The JSON-RPC object for sites and their URLs (no URL import service of its own). */
    public SiteService getCrawlUrlImportService() {
        return new SiteServiceImpl(this.context);
    }

    /** The JSON-RPC object for crawl data. */
    public CrawlDataService getCrawlDataService() {
        return new CrawlDataService(this.context);
    }

    /** The JSON-RPC object for the crawled URLs. */
    public CrawlUrlDao getCrawlUrlService() {
        return this.context.getCrawlUrlDao();
    }

    /** The JSON-RPC object for deploys. */
    public DeployService getDataDeployService() {
        return this.context.getDataDeployer();
    }

    /** The JSON-RPC object for crawl tests of slices. */
    public DataCrawler getSiteCrawlTestService() {
        return new DataCrawler(this.context);
    }

    /** The JSON-RPC object for sites. */
    public SiteService getSiteSpiderService() {
        return new SiteServiceImpl(this.context);
    }

    /** The JSON-RPC object for crawl tasks. */
    public TaskService getSiteTasksService() {
        return new TaskService(this.context);
    }

    /** The JSON-RPC object for schedules. */
    public ScheduleService getScheduleService() {
        return this.context.getScheduleService();
    }

    /** The JSON-RPC object for backups. */
    public BackupService getBackupService() {
        return new BackupServiceImpl(this.context);
    }

    /** The JSON-RPC object for system settings. */
    public SettingsAction getSystemService() {
        return new SettingsAction(this.context);
    }

    /** The JSON-RPC object for email notices. */
    public EmailNoticeService getEmailNoticeService() {
        return new EmailNoticeService(this.context);
    }

    /** The JSON-RPC object for URL checks. */
    public UrlCheckDao getUrlCheckService() {
        return this.context.getUrlCheckService();
    }

    /** The JSON-RPC object for HTTP interfaces. */
    public TableStore getHttpInterService() {
        return new HttpInterfaceStore();
    }

    /** The JSON-RPC object of the plugin manager (installed plugins, local jars). */
    public PluginService getPluginService() {
        return new PluginService(this.context);
    }

    /** The JSON-RPC object for plugin configurations. */
    public ItemService getPluginConfigService() {
        return new ItemService(this.context);
    }

    /** The JSON-RPC object for HTTP request settings. */
    public SiteRuleService getHttpRequestService() {
        return new SiteRuleService(this.context);
    }

    /** The JSON-RPC object for the application logs. */
    public DeployQueryService getLogService() {
        return new DeployQueryService(this.context);
    }

    /** The JSON-RPC object for the language. */
    public LanguageSwitch getLanguageService() {
        return new LanguageSwitcher(this.context);
    }

    /** The JSON-RPC object for the account's permissions. */
    public AccessControl getAcountManageService() {
        return this.context.getAccessControl();
    }

    /** The JSON-RPC object for the permission flags. */
    public PermissionSet getMorePermissions() {
        return this.context.getAccessControl().getPermissions();
    }

    /** The JSON-RPC object for error reports: the error log. */
    public DeployQueryService getErrorReportJsonRPCService() {
        return new DeployQueryService(this.context);
    }

    /** The JSON-RPC object for file download states. */
    public FileStatusStore getFileDownloadStatusService() {
        return this.context.getFileStatusStore();
    }

    /** The JSON-RPC object for statistics. */
    public StatisticQuery getCrawlStatisticService() {
        return new StatisticQuery(this.context);
    }

    /** The JSON-RPC object for rule versions. */
    public RulesVersionDao getCrawlRulesVerService() {
        return this.context.getVersionDao();
    }

    /** The JSON-RPC object for crawl logs. */
    public CrawlLogApi getCrawlDataLogService() {
        return new CrawlLogServiceImpl(this.context);
    }

    /** The JSON-RPC object for the crawl log entries. */
    public CrawlLogSink getAppLogsService() {
        return this.context.getLogger();
    }

    /** The JSON-RPC object for configuration. */
    public ConfigInfoService getConfigService() {
        return new ConfigInfoService(this.context);
    }

    /** The JSON-RPC object for the crawl bot pool. */
    public CrawlBotCommands getCrawlQueueService() {
        return this.context.getCrawlBotCommands();
    }

    /** The JSON-RPC object for URL exceptions: their counts, list and resubmission. */
    public CrawlUrlExceptionOperations getCrawlUrlExceptionService() {
        return new CrawlUrlExceptionService(this.context);
    }

    /** The JSON-RPC object for the download states of files (beside ServiceRegistrar2's names). */
    public FileDownloadOperations getFileDownloadService() {
        return new FileDownloadService(this.context);
    }

    /** The JSON-RPC object for the export field maps. */
    public CrawlDataCache getCrawlDataExportService() {
        return this.context.getExportDataCache();
    }

    /** The JSON-RPC object for cache resets. */
    public CacheResetService getSystemResetService() {
        return new CacheResetService(this.context);
    }

    /** The JSON-RPC object for categories. */
    public CategoryService getCategoryService() {
        return new CategoryService(this.context);
    }
}

package app.crawler;

/**
 * The scheduled handlers, one per ScheduledTaskType, that SiteConfigCache registers. Each is built
 * once from the context. The every-minute task's handler is null (nothing in this program says what
 * it does): the scheduler logs its schedule as failed when it comes due.
 */
public class ConfigBundle {

    private final RetryListener crawlHandler;
    private final RetryListener deployHandler;
    private final RetryListener removeDataHandler;
    private final RetryListener retryDeployHandler;
    private final RetryListener updateUrlHandler;
    private final RetryListener persistentCacheHandler;
    private final RetryListener statisticHandler;

    public ConfigBundle(ServiceContext context) {
        this.crawlHandler = event -> context.getCrawlService().crawlSite((Long) event.getAttribute("siteId"));
        this.deployHandler = new SiteDeployJob(context);
        this.removeDataHandler = event -> context.getCrawlDataDao().removeBySiteId((Long) event.getAttribute("siteId"));
        this.retryDeployHandler = new RetryDeployListener(context);
        this.updateUrlHandler = new CronUpdateHandler(context);
        this.persistentCacheHandler = new CacheResetListener(context);
        this.statisticHandler = new RequestCleanupHandler(context);
    }

    /** CRAWL: queues the crawl of the start URLs of the event's site (CrawlService.crawlSite). */
    public RetryListener getCrawlHandler() {
        return crawlHandler;
    }

    /** DEPOLY: SiteDeployJob, which queues the deploy of the event's site's data. */
    public RetryListener getDeployHandler() {
        return deployHandler;
    }

    /** REMOVE_DATA: removes the crawl data of the event's site (CrawlDataDao.removeBySiteId). */
    public RetryListener getRemoveDataHandler() {
        return removeDataHandler;
    }

    /** UPDATE_URL: CronUpdateHandler, which starts the expiry of a site's URLs. */
    public RetryListener getUpdateUrlHandler() {
        return updateUrlHandler;
    }

    /** PERSISTENT_CACHE: CacheResetListener, which empties the shared cache. */
    public RetryListener getPersistentCacheHandler() {
        return persistentCacheHandler;
    }

    /** RETRY_DEPOLY: RetryDeployListener, which sends the failed deploys again (redeployPending). */
    public RetryListener getRetryDeployHandler() {
        return retryDeployHandler;
    }

    /** STATISTIC_INFO: RequestCleanupHandler, which sets the crawl bots' usage counters back to 0. */
    public RetryListener getStatisticHandler() {
        return statisticHandler;
    }

    /** EVERY_MINS_TASK: null; no code of this program says what it does. */
    public RetryListener getEveryMinsHandler() {
        return null;
    }
}

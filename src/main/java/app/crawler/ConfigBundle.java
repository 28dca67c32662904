package app.crawler;

import com.evsaro.crawler.model.Crawler_FileDownloadStatusTable;

/**
 * The scheduled handlers, one per ScheduledTaskType, that SiteConfigCache registers. Each is built
 * once from the context.
 */
public class ConfigBundle {

    private final RetryListener crawlHandler;
    private final RetryListener deployHandler;
    private final RetryListener removeDataHandler;
    private final RetryListener retryDeployHandler;
    private final RetryListener updateUrlHandler;
    private final RetryListener persistentCacheHandler;
    private final RetryListener statisticHandler;
    private final RetryListener everyMinsHandler;

    public ConfigBundle(ServiceContext context) {
        this.crawlHandler = event -> context.getCrawlService().crawlSite((Long) event.getAttribute("siteId"));
        this.deployHandler = new SiteDeployJob(context);
        this.removeDataHandler = event -> context.getCrawlDataDao().removeBySiteId((Long) event.getAttribute("siteId"));
        this.retryDeployHandler = new RetryDeployListener(context);
        this.updateUrlHandler = new CronUpdateHandler(context);
        this.persistentCacheHandler = new CacheResetListener(context);
        this.statisticHandler = new RequestCleanupHandler(context);
        this.everyMinsHandler = event -> retryDownloads(context);
    }

    /**
     * Downloads again, with the file-save plugin of "system.property.fileSavePluginId", the files
     * whose download failed (still status 0, retried fewer times than the context's retry count).
     */
    private static void retryDownloads(ServiceContext context) {
        FetchRequest plugin = context.getFileProcessor().getSavePlugin();
        if (plugin == null) {
            return;
        }
        for (Crawler_FileDownloadStatusTable failed : context.getServerConfig().query(Crawler_FileDownloadStatusTable.class,
                "status == 0 && retryCount > 0 && retryCount < :p0", context.getRetryCount())) {
            context.getFileSaveDispatcher().retryDownload(plugin, failed, failed.getRetryCount());
        }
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

    /** EVERY_MINS_TASK: downloads the failed files again (FileSaveDispatcher.retryDownload). */
    public RetryListener getEveryMinsHandler() {
        return everyMinsHandler;
    }
}

package app.crawler;

/**
 * The scheduled handlers, one per ScheduledTaskType, that SiteConfigCache registers. Each is built
 * once from the context. A handler whose work is not in this program yet (the site crawl, the
 * data deploy and its retry, the data removal, the every-minute task) is null: the scheduler logs
 * its schedule as failed when it comes due.
 */
public class ConfigBundle {

    private final RetryListener updateUrlHandler;
    private final RetryListener persistentCacheHandler;
    private final RetryListener statisticHandler;

    public ConfigBundle(ServiceContext context) {
        this.updateUrlHandler = new CronUpdateHandler(context);
        this.persistentCacheHandler = new CacheResetListener(context);
        this.statisticHandler = new RequestCleanupHandler(context);
    }

    /** CRAWL: crawls a site (the crawl pipeline is not in yet: null). */
    public RetryListener getCrawlHandler() {
        return null;
    }

    /** DEPOLY: deploys a site's data (SiteDeployJob, not in yet: null). */
    public RetryListener getDeployHandler() {
        return null;
    }

    /** REMOVE_DATA: removes a site's crawl data (not in yet: null). */
    public RetryListener getRemoveDataHandler() {
        return null;
    }

    /** UPDATE_URL: CronUpdateHandler, which starts the expiry of a site's URLs. */
    public RetryListener getUpdateUrlHandler() {
        return updateUrlHandler;
    }

    /** PERSISTENT_CACHE: CacheResetListener, which empties the shared cache. */
    public RetryListener getPersistentCacheHandler() {
        return persistentCacheHandler;
    }

    /** RETRY_DEPOLY: RetryDeployListener (not in yet: null). */
    public RetryListener getRetryDeployHandler() {
        return null;
    }

    /** STATISTIC_INFO: RequestCleanupHandler, which sets the crawl bots' usage counters back to 0. */
    public RetryListener getStatisticHandler() {
        return statisticHandler;
    }

    /** EVERY_MINS_TASK: not in yet: null. */
    public RetryListener getEveryMinsHandler() {
        return null;
    }
}

package app.crawler;

import com.evsaro.crawler.model.Crawler_CrawlDataLogTable;

import java.util.Date;
import java.util.List;

/**
 * The crawl task logs in the JDO datastore. While a run goes on its counts are the counters
 * (SCHEDULE_*) under its log id; once its requests are done they are stored on its row.
 */
public class CrawlLogDao {

    private final ServiceContext context;

    public CrawlLogDao(ServiceContext context) {
        this.context = context;
    }

    /** A page of the site's logs (all sites' without a site id), newest first. */
    @SuppressWarnings("unchecked")
    public List<Crawler_CrawlDataLogTable> queryLogs(Long siteId, int start, Integer limit) {
        String jdoql = "select from " + Crawler_CrawlDataLogTable.class.getName()
                + (siteId == null ? "" : " where siteId == :p0") + " order by createDate desc range "
                + start + "," + (start + limit);
        return siteId == null ? context.getServerConfig().query(jdoql) : context.getServerConfig().query(jdoql, siteId);
    }

    /** Stores the log of a new run of the site's task, counted as the site's CRAWL_DATA_LOG; returns its id. */
    public Long addLog(Long siteId, String taskName) {
        Crawler_CrawlDataLogTable log = new Crawler_CrawlDataLogTable();
        log.setSiteId(siteId);
        log.setTaskName(taskName);
        log.setCreateDate(new Date());
        Long id = context.getServerConfig().save(log).getId();
        context.getCounter().increment(1, CounterKind.CRAWL_DATA_LOG.name(), String.valueOf(siteId));
        return id;
    }

    /**
     * Finishes the run's log when every request queued for it was taken and none still runs: its
     * counts and finish date are stored (the date kept for the schedule report too). Returns
     * whether it was finished now.
     */
    public synchronized boolean finishIfDone(Long logId) {
        String key = String.valueOf(logId);
        StatisticsCounter counter = context.getCounter();
        if (counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_RUNNING.name(), key) > 0
                || counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_OUT.name(), key)
                        < counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_IN.name(), key)) {
            return false;
        }
        Crawler_CrawlDataLogTable log = context.getServerConfig().findById(Crawler_CrawlDataLogTable.class, logId);
        if (log == null || log.getFinishDate() != null) {
            return false;
        }
        Date now = new Date();
        log.setUrlQueueIn(counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_IN.name(), key));
        log.setUrlQueueOut(counter.getCount(CounterKind.SCHEDULE_URL_QUEUE_OUT.name(), key));
        log.setDataCount(counter.getCount(CounterKind.SCHEDULE_DATA_COUNT.name(), key));
        log.setDeploySuccess(counter.getCount(CounterKind.SCHEDULE_URL_DEPLOY_SUCCESS.name(), key));
        log.setUrlException(counter.getCount(CounterKind.SCHEDULE_URL_FETCH_EXCEPTION.name(), key));
        log.setRulesError(counter.getCount(CounterKind.SCHEDULE_URL_RULES_ERROR.name(), key));
        log.setFinishDate(now);
        log.setUpdateDate(now);
        context.getServerConfig().update(log);
        context.getCacheManager().getCrawlTaskSource().putEntryForKey(key, CrawlTaskSource.FINISHED_DATE_KEY, now);
        return true;
    }
}

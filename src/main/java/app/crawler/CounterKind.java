package app.crawler;

/**
 * The kinds of things the statistics count.
 */
public enum CounterKind {
    BLOOMFILTER,
    CRAWL_DATA,
    CRAWL_DATA_LOG,
    SCHEDULE_DATA_COUNT,
    SCHEDULE_URL_DEPLOY_SUCCESS,
    SCHEDULE_URL_FETCH_EXCEPTION,
    SCHEDULE_URL_QUEUE_IN,
    SCHEDULE_URL_QUEUE_OUT,
    SCHEDULE_URL_QUEUE_RUNNING,
    SCHEDULE_URL_RULES_ERROR,
    SPIDER_FILE_DOWNLOAD,
    /** Pages the spider fetched, and fetches that failed. */
    SPIDER_URL_COUNT,
    SPIDER_URL_FAILURE_COUNT
}

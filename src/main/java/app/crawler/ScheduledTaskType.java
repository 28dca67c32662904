package app.crawler;

/**
 * The handler names of the schedules (a schedule's task name is one of these).
 */
public enum ScheduledTaskType {
    CRAWL, DEPOLY, REMOVE_DATA, UPDATE_URL, PERSISTENT_CACHE, RETRY_DEPOLY, STATISTIC_INFO, EVERY_MINS_TASK
}

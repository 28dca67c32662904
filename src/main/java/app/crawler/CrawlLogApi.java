package app.crawler;

/**
 * The crawl logs of the sites and schedules: counts, clearing, and reports as JSON.
 */
public interface CrawlLogApi {

    Integer countCrawlLogs(Long siteId);

    boolean clearCrawlLog(Long siteId);

    String buildScheduleReport(Long sheduleId, Long[] sheduleIds);

    String buildCrawlLogPage(Long siteId, int start, Integer limit);
}

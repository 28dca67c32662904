package app.crawler;

/**
 * The URLs whose fetch failed, as the JSON-RPC API gives them.
 */
public interface CrawlUrlExceptionOperations {

    /** The site's failed fetches: its SCHEDULE_URL_FETCH_EXCEPTION count. */
    Integer getFetchExceptionCount(Long siteId);

    /** Queues the count of a failed fetch. */
    boolean logFetchException(Long crawlUrlExceptionId);

    /** A page of the site's failed URLs (those containing crawlUrl when given) as JSON; null when none. */
    String listExceptionsAsJson(Long siteId, String crawlUrl, Integer page, Integer size);

    /** Crawls the failed URL again; JSON of the new log sequence and the message ("" when queued). */
    String resubmitCrawlUrl(Long crawlUrlExceptionId);
}

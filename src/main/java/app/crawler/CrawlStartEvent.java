package app.crawler;

/**
 * Published when a crawl starts.
 */
public class CrawlStartEvent {

    private final long time = System.currentTimeMillis();

    /** When the crawl started, in epoch milliseconds. */
    public long getTime() {
        return time;
    }
}

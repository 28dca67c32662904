package app.crawler;

/**
 * Published when a crawl starts.
 */
public class CrawlStartEvent {
}

package app.crawler;

/**
 * What a job runs with: the queued request that started it.
 */
public interface JobContext {
}

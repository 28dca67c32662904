package app.crawler;

/**
 * A scheduled handler: runs when the scheduler fires one of its schedules.
 */
public interface RetryListener {

    /** Does the handler's work for the fired schedule. */
    void handle(Event event);
}

package app.crawler;

/**
 * How a queued task is taken from its queue.
 */
public enum QueuePolicy {
    /** Any worker may run it. */
    NONE
}

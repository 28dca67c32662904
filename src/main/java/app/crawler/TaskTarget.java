package app.crawler;

/**
 * Where a queued job is meant to run; R3 is the local queue workers.
 */
public enum TaskTarget {
    R3
}

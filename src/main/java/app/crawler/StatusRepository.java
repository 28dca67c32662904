package app.crawler;

/**
 * Takes spider apps out of use (SpiderManager, when a node answers Over Quota).
 */
public interface StatusRepository {

    /** Marks the app disabled; nothing happens for an unknown id. */
    void disable(Long spiderId);
}

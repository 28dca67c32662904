package app.crawler;

/**
 * What a remote spider node answers about its cache: status, version, reset, and its counts.
 */
public interface RemoteApi {

    String getStatus();

    String getVersion();

    /** Empties the node's cache. */
    void reset();

    /** How many entries the node's cache holds. */
    int getCount();

    /** How many entries the node has cached since it started. */
    int getTotal();
}

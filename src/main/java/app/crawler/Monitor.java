package app.crawler;

/**
 * The monitor service; what it watches comes with the crawl pipeline part.
 */
public class Monitor {

    public void init() {
        Log2.info("Monitor started.");
    }
}

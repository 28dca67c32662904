package app.crawler;

/**
 * The crawl statistics, and the reporter that tells a listener of them.
 */
public class StatsCollector {

    private final Reporter reporter = new Reporter();

    public StatsCollector(ServiceContext context) {
    }

    public Reporter getReporter() {
        return reporter;
    }

    /**
     * Tells its listener, if any, when the statistics change.
     */
    public static class Reporter {

        private volatile Runnable listener;

        public void setListener(Runnable listener) {
            this.listener = listener;
        }
    }
}

package app.crawler;

/**
 * The crawl statistics, and the reporter that tells a listener of them.
 */
public class StatsCollector {

    private final Reporter reporter = new Reporter();
    private final ServiceContext context;

    public StatsCollector(ServiceContext context) {
        this.context = context;
    }

    /** The pages the crawler fetched (CounterKind.SPIDER_URL_COUNT). */
    public int getItemCount() {
        return context.getCounter().getCount(CounterKind.SPIDER_URL_COUNT.name(), "");
    }

    /** The fetches the crawler tried: those of getItemCount and those that failed. */
    public int getMaxItems() {
        return getItemCount() + context.getCounter().getCount(CounterKind.SPIDER_URL_FAILURE_COUNT.name(), "");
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

package app.crawler;

/**
 * The service container's component for the filter that keeps the crawler from fetching a URL twice; the container builds it from the context.
 */
public class DedupFilter {

    private final ServiceContext context;

    public DedupFilter(ServiceContext context) {
        this.context = context;
    }
}

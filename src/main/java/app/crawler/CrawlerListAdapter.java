package app.crawler;

/**
 * The service container's component for the list of crawlers; the container builds it from the context.
 */
public class CrawlerListAdapter {

    private final ServiceContext context;

    public CrawlerListAdapter(ServiceContext context) {
        this.context = context;
    }
}

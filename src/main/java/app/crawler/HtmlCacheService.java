package app.crawler;

/**
 * The service container's component for the cache of fetched pages; the container builds it from the context.
 */
public class HtmlCacheService {

    private final ServiceContext context;

    public HtmlCacheService(ServiceContext context) {
        this.context = context;
    }
}

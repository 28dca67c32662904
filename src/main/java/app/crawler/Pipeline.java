package app.crawler;

/**
 * The service container's component for the chain the crawled records pass through; the container builds it from the context.
 */
public class Pipeline {

    private final ServiceContext context;

    public Pipeline(ServiceContext context) {
        this.context = context;
    }
}

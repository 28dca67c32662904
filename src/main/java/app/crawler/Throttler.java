package app.crawler;

/**
 * The service container's component for the pace of the crawler's requests; the container builds it from the context.
 */
public class Throttler {

    private final ServiceContext context;

    public Throttler(ServiceContext context) {
        this.context = context;
    }
}

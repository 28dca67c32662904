package app.crawler;

/**
 * The service container's component for the extraction rules of the crawler; the container builds it from the context.
 */
public class RuleStore {

    private final ServiceContext context;

    public RuleStore(ServiceContext context) {
        this.context = context;
    }
}

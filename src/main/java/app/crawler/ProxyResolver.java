package app.crawler;

/**
 * The service container's component for the proxy the crawler fetches through; the container builds it from the context.
 */
public class ProxyResolver {

    private final ServiceContext context;

    public ProxyResolver(ServiceContext context) {
        this.context = context;
    }
}

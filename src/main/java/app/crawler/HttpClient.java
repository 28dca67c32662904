package app.crawler;

/**
 * The service container's component for the HTTP client of the crawler; the container builds it from the context.
 */
public class HttpClient {

    private final ServiceContext context;

    public HttpClient(ServiceContext context) {
        this.context = context;
    }
}

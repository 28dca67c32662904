package app.crawler;

/**
 * The service container's component for the cookies the crawler keeps between requests; the container builds it from the context.
 */
public class CookieStore {

    private final ServiceContext context;

    public CookieStore(ServiceContext context) {
        this.context = context;
    }
}

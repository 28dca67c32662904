package app.crawler;

/**
 * The service container's component for the login sessions of the crawler; the container builds it from the context.
 */
public class SessionManager {

    private final ServiceContext context;

    public SessionManager(ServiceContext context) {
        this.context = context;
    }
}

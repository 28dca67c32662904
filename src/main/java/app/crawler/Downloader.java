package app.crawler;

/**
 * The service container's component for the page downloads of the crawler; the container builds it from the context.
 */
public class Downloader {

    private final ServiceContext context;

    public Downloader(ServiceContext context) {
        this.context = context;
    }
}

package app.crawler;

/**
 * Logs what the extraction of a page could not do.
 */
public class LogService {

    public LogService(ServiceContext context) {
    }

    /** Logs that the page at url failed, and why. */
    public void logFailure(String url, String message) {
        Log2.warn("Extraction of " + url + " failed: " + message);
    }
}

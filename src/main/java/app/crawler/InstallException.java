package app.crawler;

/**
 * An upgrade of the stored data that failed.
 */
public class InstallException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InstallException(String message, Throwable cause) {
        super(message, cause);
    }
}

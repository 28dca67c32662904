package app.crawler;

/**
 * A crawl result could not be posted back; the message names the cause.
 */
public class CallbackException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CallbackException(String message, Throwable cause) {
        super(message, cause);
    }
}

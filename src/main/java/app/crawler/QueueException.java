package app.crawler;

/**
 * A request that cannot be carried out; its message is shown to the user.
 */
public class QueueException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public QueueException(String message) {
        super(message);
    }
}

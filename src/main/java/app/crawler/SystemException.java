package app.crawler;

/**
 * A call the program cannot serve because its arguments are incomplete.
 */
public class SystemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SystemException(String message) {
        super(message);
    }
}

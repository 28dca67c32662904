package app.crawler;

/**
 * Gives the reader of the application's log files.
 */
public class LogServiceLocator {

    private final LogReader reader = new LogReader();

    public LogReader getLogReader() {
        return reader;
    }
}

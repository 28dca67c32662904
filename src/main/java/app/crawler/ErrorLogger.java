package app.crawler;

import org.apache.log4j.Logger;

/**
 * Error log, written through log4j to the error appender (see log4j-config.xml).
 */
public final class ErrorLogger {

    private static final Logger LOG = Logger.getLogger("app.crawler.error");

    private ErrorLogger() {
    }

    public static void logError(Throwable e) {
        LOG.error(e.getMessage(), e);
    }

    public static void logError(String message, Throwable e) {
        LOG.error(message, e);
    }
}

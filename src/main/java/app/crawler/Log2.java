/*
 * Static wrappers that send each message to one log4j logger named "app.crawler", whose configured
 * level and appenders decide what gets written.
 */
package app.crawler;

import org.apache.log4j.Logger;

/**
 * Application log, written through log4j (see log4j-config.xml).
 */
public final class Log2 {

    private static final Logger LOG = Logger.getLogger("app.crawler");

    private Log2() {
    }

    public static void debug(String message) {
        LOG.debug(message);
    }

    public static void info(String message) {
        LOG.info(message);
    }

    /**
     * Same as info: it writes at INFO level.
     */
    public static void log(String message) {
        LOG.info(message);
    }

    public static void warn(String message) {
        LOG.warn(message);
    }

    public static void error(String message) {
        LOG.error(message);
    }

    public static void error(String message, Throwable e) {
        LOG.error(message, e);
    }
}

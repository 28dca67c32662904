package app.crawler;

/**
 * A user already has as many spider apps as allowed (setting "spider.maxNum"); the message says
 * so.
 */
public class SpiderLimitException extends QueueException {

    private static final long serialVersionUID = 1L;

    public SpiderLimitException(String message) {
        super(message);
    }
}

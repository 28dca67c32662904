package app.crawler;

/**
 * Takes the program's events (a crawl's start); no part of the program listens to them, so none
 * is handed on.
 */
public final class EventPublisher {

    private static final EventPublisher INSTANCE = new EventPublisher();

    private EventPublisher() {
    }

    public static EventPublisher instance() {
        return INSTANCE;
    }

    public void publish(Object event) {
    }
}

package app.crawler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands the program's events to the listeners that subscribed; a failing listener is logged and
 * the others still run.
 */
public final class EventPublisher {

    private static final EventPublisher INSTANCE = new EventPublisher();

    private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<Consumer<Object>>();

    private EventPublisher() {
    }

    public static EventPublisher instance() {
        return INSTANCE;
    }

    public void subscribe(Consumer<Object> listener) {
        listeners.add(listener);
    }

    public void unsubscribe(Consumer<Object> listener) {
        listeners.remove(listener);
    }

    public void publish(Object event) {
        for (Consumer<Object> listener : listeners) {
            try {
                listener.accept(event);
            } catch (RuntimeException e) {
                ErrorLogger.logError(e);
            }
        }
    }
}

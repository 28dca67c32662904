package app.crawler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps a key per log type that grows on request, starting from the current time so that keys of later
 * runs come after earlier ones.
 */
public final class IdGenerator {

    private static final IdGenerator INSTANCE = new IdGenerator();

    private final Map<LogType, AtomicLong> keys = new ConcurrentHashMap<LogType, AtomicLong>();

    private IdGenerator() {
    }

    public static IdGenerator getInstance() {
        return INSTANCE;
    }

    /** The type's current key (the same until nextKey moves it on). */
    public Long getKey(LogType type) {
        return counter(type).get();
    }

    /** Moves the type's key on and returns the new one. */
    public Long nextKey(LogType type) {
        return counter(type).incrementAndGet();
    }

    private AtomicLong counter(LogType type) {
        return keys.computeIfAbsent(type, t -> new AtomicLong(System.currentTimeMillis()));
    }
}

package app.crawler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts events by kind (a CounterKind name) and instance (such as a site or a date), in memory.
 */
public class StatisticsCounter {

    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();

    /** Adds count to the kind's total (the instance ""). */
    public void increment(int count, String kind) {
        increment(count, kind, "");
    }

    public void increment(int count, String kind, String instance) {
        counts.computeIfAbsent(kind + ">" + instance, key -> new AtomicInteger()).addAndGet(count);
    }

    /** Sets the count of the kind and instance (none: the kind's total) to value. */
    public void setCount(int value, String kind, String instance) {
        counts.computeIfAbsent(kind + ">" + (instance == null ? "" : instance), key -> new AtomicInteger()).set(value);
    }

    /** The count of the kind and instance; 0 when nothing was counted. */
    public Integer getCount(String kind, String instance) {
        AtomicInteger count = counts.get(kind + ">" + (instance == null ? "" : instance));
        return count == null ? 0 : count.get();
    }
}

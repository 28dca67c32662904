package app.crawler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The queue workers by key, filled from queue.xml.
 */
public class TaskStore {

    private final Map<String, Object> tasks = new ConcurrentHashMap<String, Object>();

    public Map<String, Object> getTasks() {
        return tasks;
    }
}

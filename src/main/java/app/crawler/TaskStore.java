package app.crawler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The queue workers by key, filled from queue.xml. A lookup with a null key finds no worker.
 */
public class TaskStore {

    private final Map<String, Object> tasks = new ConcurrentHashMap<String, Object>() {
        private static final long serialVersionUID = 1L;

        @Override
        public Object get(Object key) {
            return key == null ? null : super.get(key);
        }
    };

    public Map<String, Object> getTasks() {
        return tasks;
    }
}

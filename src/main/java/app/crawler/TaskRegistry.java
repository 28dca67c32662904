/*
 * Only logs, through Log2, that a key's workers stopped or started, naming the wrapped queue by
 * its class's simple name.
 */
package app.crawler;

/**
 * Reports the workers of one queue being stopped or started.
 */
public final class TaskRegistry {

    private final TaskQueue queue;

    private TaskRegistry(TaskQueue queue) {
        this.queue = queue;
    }

    /**
     * Each call makes a new instance that holds nothing but the queue.
     */
    public static TaskRegistry forQueue(TaskQueue queue) {
        return new TaskRegistry(queue);
    }

    public void notifyStopped(String key) {
        Log2.info("Task '" + key + "' of " + queue.getClass().getSimpleName() + " stopped.");
    }

    public void notifyStarted(String key) {
        Log2.info("Task '" + key + "' of " + queue.getClass().getSimpleName() + " started.");
    }
}

package app.crawler;

/**
 * Starts and stops the workers of a queue: one per entry of queue.xml.
 */
public final class TaskPoolManager {

    private final TaskQueue queue;

    private TaskPoolManager(TaskQueue queue) {
        this.queue = queue;
    }

    public static TaskPoolManager forQueue(TaskQueue queue) {
        return new TaskPoolManager(queue);
    }

    public void start() {
        for (Object task : queue.getTaskStore().getTasks().values()) {
            TaskScheduler.getInstance().schedule((ScheduledTask) task, queue);
        }
    }

    public void shutdown() {
        TaskScheduler.getInstance().shutdown();
    }
}

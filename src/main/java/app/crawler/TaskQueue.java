package app.crawler;

import java.util.List;

/**
 * A queue of tasks per key. TaskQueue2 keeps them in a JDO table, DatabaseTaskQueue in a JDBC
 * table and RedisQueue in Redis lists.
 */
public interface TaskQueue {

    /** The queue of queue.xml that requests go to. */
    String DEFAULT_QUEUE = "default";

    void insertTask(String key, String queueName, QueueTask task);

    void insertTasks(String key, String queueName, List<QueueTask> tasks);

    boolean hasTask(String key);

    /** Takes up to number tasks of the key out of the queue; null when there are none. */
    List<QueueTask> fetchTasks(String key, int number);

    Integer getQueueLimit();

    void setQueueLimit(Integer limit);

    int getBatchSize();

    void setBatchSize(int size);

    boolean stopTask(String key, Long taskId);

    boolean startTask(String key, Long taskId);

    int getTaskStatus(String key, Long taskId);

    TaskStore getTaskStore();

    void removeTask(Long taskId);

    /** Puts the event's task into its queue again. */
    default void submitEvent(ReplayEvent event) {
        insertTask(event.getQueueKey(), event.getQueueName(), event.getTask());
    }

    /** Queues the request on the default queue. */
    default void submit(TaskRequest request) {
        insertTask(DEFAULT_QUEUE, "request", request);
    }

    /**
     * Queues the count of a stored record (of the class named, with the id) under the counter kind
     * and instance (see CountTask); while the record is not stored, it is tried again up to retries
     * times.
     */
    default void scheduleTask(Long recordId, String recordType, String kind, String instance, int retries) {
        TaskRequest request = new TaskRequest();
        request.setCallback(new CountTask(recordId, recordType, kind, instance, retries));
        submit(request);
    }
}

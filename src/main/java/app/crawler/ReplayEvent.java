package app.crawler;

import java.io.Serializable;

/**
 * A task to be put into its queue again.
 */
public class ReplayEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String queueKey;
    private final String queueName;
    private final QueueTask task;

    public ReplayEvent(String queueKey, String queueName, QueueTask task) {
        this.queueKey = queueKey;
        this.queueName = queueName;
        this.task = task;
    }

    public String getQueueKey() {
        return queueKey;
    }

    public String getQueueName() {
        return queueName;
    }

    public QueueTask getTask() {
        return task;
    }
}

package app.crawler;

import java.io.Serializable;

/**
 * A task to be put into its queue again.
 */
public class ReplayEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String queueKey;
    private String queueName;
    private QueueTask task;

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

package app.crawler;

import java.util.HashMap;
import java.util.Map;

/**
 * A task kept in a TaskQueue: a type, a policy and a body, handled when a worker takes it.
 */
public abstract class QueueTask extends IlIlIlllllIlIlIIl {

    private static final long serialVersionUID = 1L;

    private final String xType;
    private final QueuePolicy policy;
    private final byte[] body;

    protected QueueTask(String xType, QueuePolicy policy, byte[] body) {
        this.xType = xType;
        this.policy = policy;
        this.body = body;
    }

    /**
     * Runs the task for the owner named; forms may carry request parameters.
     */
    public void run(String ownerId, Map<String, String> forms) {
        handleMessage(ownerId, forms == null ? new HashMap<String, String>() : forms, body, xType);
    }

    public QueuePolicy getPolicy() {
        return policy;
    }

    protected abstract void handleMessage(String ownerId, Map<String, String> forms,
            byte[] body, String xType);
}

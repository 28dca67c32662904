package app.crawler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A queued request: its callback runs with the request's parameters when a worker takes it.
 */
public class TaskRequest extends QueueTask {

    private static final long serialVersionUID = 1L;

    /**
     * The work a queued request does.
     */
    public interface Callback extends Serializable {
        void run(ServiceContext context, Map<String, String> params);
    }

    private final Map<String, String> params = new HashMap<String, String>();
    private Callback callback;

    public TaskRequest() {
        super("request", QueuePolicy.NONE, new byte[0]);
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void handleMessage(String ownerId, Map<String, String> forms, byte[] body, String xType) {
        callback.run(AppContextHolder.getInstance().getServiceContext(), params);
    }
}
